/*
 * Shows a two-page location picker: page 0 is a LocationPhotoView built from the photo's
 * coordinates, and page 1 is a LocationCurrentView built from the activity's coordinates.
 * parseIntent reads the extras and decides which page opens first. createTabViews builds both
 * views, which the pager adapter then hands out, while the tab strip and the ViewPager keep each
 * other's selection in step. On its first resume the activity checks coarse and fine location
 * permission and then starts locating in the current-location view. A picked list item, a search
 * result or a manual entry is returned as RESULT_OK, and the activity finishes.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.community.my.TabLayout;
import com.dw.btime.permission.PermissionObj;
import com.dw.btime.permission.PermissionTool;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.LocationBaseView;
import com.dw.btime.view.LocationCurrentView;
import com.dw.btime.view.LocationPhotoView;

import java.util.ArrayList;
import java.util.List;

public class LocationTabActivity extends BaseActivity implements LocationBaseView.OnLocationTabListItemClickListener{
    /**
     * Request codes that onActivityResult uses to tell whether the search screen or the
     * manual-entry screen returned.
     */
    private static final int REQUEST_LOCATION_SEARCH        = 93;
    private static final int REQUEST_LOCATION_MANUAL        = 94;

    private TitleBar mTilteBar;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ArrayList<String> mTabTitles = new ArrayList<>();
    private View[] mTabViews;
    /**
     * Last tab chosen through the tab strip; the tab listener compares against it to ignore a
     * repeated choice of the same tab.
     */
    private int mCurrentTab = 0;
    private String mTitle;
    private String mAddress;
    private String mDistance;
    private double mActivityLatitude = 0, mActivityLongitude = 0;
    private double mPhotoLatitude = 0, mPhotoLongitude = 0;
    /**
     * True when the current-location page should open first; parseIntent forces it true when no
     * coordinates were given.
     */
    private boolean mIsCurrent = false;
    private boolean mHasLocation = false;
    private Utils.LatLong mPhotoLoc;
    private Utils.LatLong mActivityLoc;
    /**
     * Manual mode: onCreate opens LocationManualActivity at once, and onResume skips the
     * permission check.
     */
    private boolean mManual = false;
    private List<PermissionObj> mPermissionList = new ArrayList<>();
    /**
     * Keeps the permission rationale dialog to one showing per activity instance.
     */
    private boolean mRationaleShown = false;
    /**
     * Lets the permission check in onResume run only on the first resume, not on each return to
     * the screen.
     */
    private boolean mNeedRequestPermission = true;
    /**
     * Guards getLocation so the current-location view is asked to locate at most once.
     */
    private boolean mLocationRequested = false;
    private PermissionObj mCoarsePermission;
    private PermissionObj mFineLocationPermission;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_tab);
        mTilteBar = (TitleBar) findViewById(R.id.title_bar);
        mTilteBar.setTitle(R.string.str_location);
        TextView cancelBtn = (TextView) mTilteBar.setLeftTool(5);
        BTViewUtils.setTitleBarLeftBg(cancelBtn);
        mTilteBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                finishActivity();
            }
        });
        mTilteBar.setRightTool(15);
        mTilteBar.setOnSearchListener(new TitleBar.OnSearchListener() {
            @Override
            public void onSearch(View v) {
                Intent intent = new Intent(LocationTabActivity.this, LocationSearchActivity.class);
                // The search screen gets the city of the view on the page now shown, or null if
                // that view has none.
                intent.putExtra("city", getCurrentCity());
                startActivityForResult(intent, REQUEST_LOCATION_SEARCH);
            }
        });

        parseIntent();

        mTabLayout = (TabLayout) findViewById(R.id.location_tab);
        if (mTabLayout != null) {
            // Titles are added only when the list is empty, in the same order as the pager
            // positions 0 and 1.
            if (mTabTitles.isEmpty()) {
                mTabTitles.add(getResources().getString(R.string.str_location_photo));
                mTabTitles.add(getResources().getString(R.string.str_location_current));
                mTabLayout.setTabs(mTabTitles);
            }
        }

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                if (0 <= position) {
                    switch (position) {
                        case 0:
                            // Choosing the tab that is already current returns early, so selectTab
                            // and the view's onTabSelected are not run again.
                            if (mCurrentTab == 0)
                                return;
                            selectTab(0);
                            mCurrentTab = 0;
                            break;
                        case 1:
                            if(mCurrentTab == 1)
                                return;
                            selectTab(1);
                            mCurrentTab = 1;
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onTabReselected(int position) {
            }
        });


        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new LocationPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip highlight in step when the user swipes between pages.
                mTabLayout.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        createTabViews();
        if (mIsCurrent) {
            selectTab(1);
        } else {
            selectTab(0);
        }
        // The permission objects are made here so that onResume, which runs after onCreate, can
        // add them to the request list.
        mCoarsePermission =
                new PermissionObj("android.permission.ACCESS_COARSE_LOCATION", getString(R.string.location_coarse_des));
        mFineLocationPermission =
                new PermissionObj("android.permission.ACCESS_FINE_LOCATION", getString(R.string.location_fine_des));
        // In manual mode the manual-entry screen opens right away, and its OK result ends this
        // activity.
        if (mManual) {
            Intent intent = new Intent(this, LocationManualActivity.class);
            intent.putExtra("title", mTitle);
            startActivityForResult(intent, REQUEST_LOCATION_MANUAL);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on each resume, because checkPermissions below replaces it with the
        // list it returns.
        if (mPermissionList == null) {
            mPermissionList = new ArrayList<>();
        } else {
            mPermissionList.clear();
        }
        if (!mManual) {
            if (mNeedRequestPermission) {
                mPermissionList.add(mCoarsePermission);
                mPermissionList.add(mFineLocationPermission);
                mPermissionList = PermissionTool.checkPermissions(this , mPermissionList);
                // If the returned list has exactly two entries, both permissions are requested
                // with code 65503, the same code onActivityResult checks. Any other result,
                // including null, starts locating at once.
                if (mPermissionList != null &&
                        mPermissionList.size() == 2) {
                    PermissionTool.requestPermissions(this,
                            65503, mPermissionList);
                } else {
                    locateCurrentView();
                }
                // Cleared after one pass so that later resumes, such as the return from the
                // permission dialog, do not ask again.
                mNeedRequestPermission = false;
            }
        }
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> permissions) {
        super.onPermissionsAllGranted(requestCode, permissions);
        // Starts locating; mLocationRequested keeps this to a single getLocation call even if
        // other paths also call locateCurrentView.
        locateCurrentView();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions,
                                    boolean neverAsk) {
        // Re-checks the stored list and shows the rationale dialog, but not when the user chose
        // never to be asked again, and only once per instance.
        super.onPermissionsDenied(requestCode, permissions, neverAsk);
        if (mPermissionList != null && !mPermissionList.isEmpty()) {
            mPermissionList = PermissionTool.checkPermissions(this , mPermissionList);
            if (mPermissionList != null && !neverAsk && !mRationaleShown) {
                PermissionTool.showRationalesDialog(this, requestCode, mPermissionList, true);
                mRationaleShown = true;
            }
        }
    }

    /**
     * Hides the empty state of the LocationCurrentView and asks it for a location. The flag is set
     * after the loop in every case, so any later call does nothing.
     */
    private void locateCurrentView() {
        if (!mLocationRequested && mTabViews != null) {
            for (View view : mTabViews) {
                if (view instanceof LocationCurrentView) {
                    LocationCurrentView currentView = (LocationCurrentView) view;
                    currentView.setEmptyVisible(false);
                    currentView.getLocation();
                }
            }
        }
        mLocationRequested = true;
    }

    /**
     * Reads the picker's inputs from the intent; coordinates stay 0 when a location extra is
     * absent. For example, photo_loc with isCurrent false gives mHasLocation true and tab 0 opens
     * first. Only activity_loc with isCurrent true leaves mHasLocation false, so tab 1 opens. With
     * neither extra, mIsCurrent becomes true.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        mTitle = intent.getStringExtra("title");
        mAddress = intent.getStringExtra("address");
        mDistance = intent.getStringExtra("distance");
        mIsCurrent = intent.getBooleanExtra("isCurrent", false);
        mManual = intent.getBooleanExtra("manual", false);
        mPhotoLoc = (Utils.LatLong) intent.getSerializableExtra("photo_loc");
        mActivityLoc = (Utils.LatLong) intent.getSerializableExtra("activity_loc");
        if (mPhotoLoc != null) {
            mPhotoLatitude = mPhotoLoc.latitude;
            mPhotoLongitude = mPhotoLoc.longitude;
            mHasLocation = true;
        }
        if (mActivityLoc != null) {
            mActivityLatitude = mActivityLoc.latitude;
            mActivityLongitude = mActivityLoc.longitude;
            if (!mIsCurrent) {
                mHasLocation = true;
            }
        }
        if (!mHasLocation) {
            mIsCurrent = true;
        }
    }

    /**
     * Builds both page views with this activity as their click listener. The array index is the
     * pager position, and only the photo view is given mHasLocation.
     */
    private void createTabViews() {
        mTabViews = new View[2];
        LocationPhotoView locationPhotoView = new LocationPhotoView(this);
        locationPhotoView.setValues(mTitle, mAddress, mDistance, mPhotoLatitude, mPhotoLongitude,
                mIsCurrent, mHasLocation, mManual);
        locationPhotoView.setListener(this);
        mTabViews[0] = locationPhotoView;

        LocationCurrentView locationCurrentView = new LocationCurrentView(this);
        locationCurrentView.setValues(mTitle, mAddress, mDistance, mActivityLatitude, mActivityLongitude,
                mIsCurrent, mManual);
        locationCurrentView.setListener(this);
        mTabViews[1] = locationCurrentView;
    }

    /**
     * Returns null when the pager is missing, the page index is outside the array, or the view
     * there is not a LocationBaseView.
     */
    private String getCurrentCity() {
        if (mViewPager == null)
            return null;
        int currentTab = mViewPager.getCurrentItem();
        if (currentTab >= 0 && currentTab < mTabViews.length) {
            View view = mTabViews[currentTab];
            if (view instanceof LocationBaseView) {
                return ((LocationBaseView) view).getCity();
            }
        }
        return null;
    }

    private void selectTab(int pos) {
        if (mViewPager != null) {
            // Switches page without animation. The page-change listener may then move the tab
            // strip to match.
            mViewPager.setCurrentItem(pos, false);
        }
        notifyTabSelected(pos);
    }

    private void notifyTabSelected(int pos) {
        // Positions outside 0 and 1 are ignored, matching the two-entry view array.
        if (pos < 0 || pos >= 2) return;
        if (mTabViews != null && mTabViews[pos] != null) {
            View view = mTabViews[pos];
            if (view != null && view instanceof LocationBaseView) {
                ((LocationBaseView) view).onTabSelected();
            }
        }
    }

    private void finishActivity() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTabViews != null) {
            for (int i = 0; i < mTabViews.length; i++) {
                View view = mTabViews[i];
                if (view instanceof LocationBaseView) {
                    ((LocationBaseView) view).onDestroy();
                }
            }
            mTabViews = null;
        }
        if (mViewPager != null) {
            mViewPager.setAdapter(null);
        }
    }

    /**
     * Hands the ViewPager the views prebuilt in mTabViews. A bare view is created only when a slot
     * is empty, and such a view gets no setValues call and no listener.
     */
    class LocationPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (mTabViews == null) {
                mTabViews = new View[2];
            }
            View view = null;
            if (position >= 0 && position < mTabViews.length) {
                view = mTabViews[position];
            }
            if (view == null) {
                if (position == 0) {
                    view = new LocationPhotoView(LocationTabActivity.this);
                } else if (position == 1) {
                    view = new LocationCurrentView(LocationTabActivity.this);
                }
                mTabViews[position] = view;
            }
            if (view != null) {
                container.addView(view, 0);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (mTabViews != null && position >=0 && position < mTabViews.length) {
                View view = mTabViews[position];
                if (view != null) {
                    container.removeView(view);
                }
            }
        }
    }

    @Override
    public String getPageName() {
        return "Act_Location_Tab";
    }

    @Override
    public void tabListItemClick(Intent intent) {
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch handles the return from the permission flow that used code 65503: locating
        // starts only if checkPermissions reports both location permissions as true.
        if (requestCode == 65503 ) {
            if (PermissionTool.checkPermissions(this, "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION")) {
                locateCurrentView();
            }
        }
        if (resultCode == RESULT_OK) {
            // A manual entry returns only its address, under the "title" key, together with its
            // manual flag. A search result is passed back unchanged, and any result other than OK
            // keeps the picker open.
            if (requestCode == REQUEST_LOCATION_MANUAL) {
                if (data != null) {
                    mAddress = data.getStringExtra("address");
                    boolean manual = data.getBooleanExtra("manual", false);
                    Intent intent = new Intent();
                    intent.putExtra("title", mAddress);
                    intent.putExtra("manual", manual);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else if (requestCode == REQUEST_LOCATION_SEARCH) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }
}
