/*
 * Current-location tab: it gets a device fix, reverse-geocodes it, adds a city row and then lists
 * nearby POIs through the base class. setValues passes in the earlier choice before onTabSelected
 * builds the list once and starts locating; the location callback then hands off to
 * getLocationAddress. The overridden getLocationAddressDone posts mCurNotiRunnable after the base
 * update, so the city is stored before the runnable reads it and starts aroundSearch.
 */
package com.dw.btime.view;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.media.BTLocationMgr;
import com.dw.btime.util.BTNetWorkUtils;

import java.util.ArrayList;

public class LocationCurrentView extends LocationBaseView {
    private BTLocationMgr mLocationMgr;
    private Context mContext;
    private int locateFailCount;

    public LocationCurrentView(Context context) {
        super(context);
        mContext = context;
        // Adds a city row unless the earlier choice came from this tab and its title equals the
        // city, then starts the POI search. It is posted after both success and failure, so the
        // search runs either way.
        mCurNotiRunnable = new Runnable() {
            @Override
            public void run() {
                if (mTitle == null || !mTitle.equals(mCity) || !isFromCurrent) {
                    if (mItems != null) {
                        LocationItem curItem = new LocationItem(TYPE_LOCATION);
                        curItem.locType = TYPE_LOCATION;
                        curItem.title = mCity;
                        mItems.add(curItem);
                        notifyDataChanged();
                    }
                }
                aroundSearch();
            }
        };
    }

    public void setValues(String title, String address, String distance, double latitude, double longitude, boolean isFromCurrent, boolean isManual) {
        this.mTitle = title;
        this.mAddress = address;
        this.mDistance = distance;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.isFromCurrent = isFromCurrent;
        this.mIsManual = isManual;
    }

    public void onTabSelected() {
        mIsPhotoTab = false;
        if (!BTNetWorkUtils.networkIsAvailable(mContext)) {
            setEmptyVisible(true);
        } else {
            initList();
        }
    }

    /**
     * Builds the rows only once, while mItems is null. For a title T chosen earlier on this tab
     * without manual entry, the list becomes head, hide-location (unselected), T (selected); with
     * no title it is head and a selected hide row.
     */
    private void initList() {
        if (mItems == null) {
            mItems = new ArrayList<LocationItem>();
            // Created with view type TYPE_LOCATION but locType TYPE_MORE, so it looks like a
            // location row, yet clicking it reports no coordinates.
            LocationItem item = new LocationItem(TYPE_LOCATION);
            item.locType = TYPE_MORE;
            item.title = getResources().getString(R.string.str_hide_location);
            if (TextUtils.isEmpty(mTitle)) {
                item.selected = true;
            } else {
                item.selected = false;
            }
            if (mIsManual){
                item.selected=false;
            }
            if (mItems != null) {
                mItems.add(item);
            }
            if (!TextUtils.isEmpty(mTitle) && isFromCurrent && !mIsManual) {
                LocationItem currItem = new LocationItem(TYPE_LOCATION);
                currItem.locType = TYPE_LOCATION;
                currItem.title = mTitle;
                currItem.address = mAddress;
                currItem.distance = mDistance;
                currItem.selected = true;
                if (mItems != null) {
                    mItems.add(currItem);
                }
            }

            if (mItems.size() > 0) {
                LocationItem head = new LocationItem(TYPE_HEAD);
                mItems.add(0, head);
            }

            mAdapter = new Adapter();
            mListView.setAdapter(mAdapter);
            getLocation();
        }
    }

    /**
     * A successful fix stores the coordinates, stops locating and starts the reverse geocode. Each
     * failure is counted, and the third one gives up and shows the empty view. Setting LOCATING
     * makes the trailing row show progress.
     */
    public void getLocation() {
        if (mLocationMgr == null) {
            mLocationMgr = new BTLocationMgr(mContext);
        }

        mLocationMgr.setOnLocationListener(new BTLocationMgr.OnLocationListener() {
            public void onLocation(Location location, int error) {
                if (error == 0) {
                    if (location != null) {
                        mLatitude = location.getLatitude();
                        mLongitude = location.getLongitude();
                    }
                    releaseLocation();
                    getLocationAddress();
                } else {
                    locateFailCount++;
                    if (locateFailCount >= 3) {
                        releaseLocation();
                        setEmptyVisible(true);
                    }
                }
            }
        });
        mLocationMgr.startLocation();
        mLocateState = LOCATING;
        mHaveMorePoi = true;
    }

    /**
     * The listener is detached before release, so no further callbacks arrive.
     */
    private void releaseLocation() {
        if (mLocationMgr != null) {
            mLocationMgr.stopLocation();
            mLocationMgr.setOnLocationListener(null);
            mLocationMgr.release();
            mLocationMgr = null;
        }
    }


    @Override
    protected void getLocationAddressDone(String address) {
        super.getLocationAddressDone(address);
        if (mCurNotiRunnable != null) {
            MyApplication.mHandler.post(mCurNotiRunnable);
        }
    }

    /**
     * The base onDestroy clears mCurNotiRunnable first, so a late getLocationAddressDone no longer
     * posts the POI search.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseLocation();
        mLocateState = LOCATE_NONE;
    }
}
