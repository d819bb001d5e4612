/*
 * Shows the user's coupons on two swipeable pages, active coupons at position 0 and history at
 * position 1, with a tab strip kept in step with the pager. The adapter creates each page view
 * lazily and caches it in couponViews, and the activity then passes lifecycle, message and result
 * events to those cached views. The title bar's right button opens MallGetCouponActivity with
 * request 100, and onGetOrder opens the order detail screen with request 101. On RESULT_OK,
 * onActivityResult either refreshes the pages or passes them a coupon id to delete. onDestroy
 * clears the mall manager's coupon cache, tears down the cached pages and detaches the adapter.
 */
package com.dw.btime.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.my.TabLayout;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mall.view.MallCouponActiveView;
import com.dw.btime.mall.view.MallCouponBaseView;
import com.dw.btime.mall.view.MallCouponHistoryView;
import com.dw.btime.util.bturl.BTUrl;

import java.util.ArrayList;

public class MallCouponTabActivity extends BTUrlBaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Indexed by pager position and sized 2. It is null until the first instantiateItem call and
     * is set back to null in onDestroy, so every reader checks it for null first.
     */
    private View[] couponViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_coupon_tab);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_mall_coupon_my_coupon);
        titleBar.setLeftTool(1);
        // Back only finishes the activity, through finishPage.
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {

            @Override
            public void onBack(View v) {
                finishPage();
            }
        });
        Button button = (Button) titleBar.setRightTool(2);
        button.setText(R.string.str_title_coupon_tab_title);
        button.setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));

        titleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View v) {
                Intent intent = new Intent(MallCouponTabActivity.this, MallGetCouponActivity.class);
                // Request code 100 is what onActivityResult checks to refresh the pages after this
                // screen returns.
                startActivityForResult(intent, 100);
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new CouponPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight on the page the user swiped to.
                tabLayout.selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0);
        tabLayout = (TabLayout) findViewById(R.id.cheap_tablayout);
        ArrayList<String> titles = new ArrayList<>();
        // The list was just created, so both titles are always added. Their order must match
        // adapter positions 0 and 1.
        if (titles.isEmpty()) {
            titles.add(getResources().getString(R.string.str_mall_coupon_active));
            titles.add(getResources().getString(R.string.str_mall_coupon_history));
        }
        tabLayout.setTabs(titles);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(int pos) {
                // Negative positions are ignored, and the pager is checked in case the listener
                // fires without one.
                if (pos >= 0) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(pos);
                    }
                }
            }

            @Override
            public void onTabReselected(int position) {
            }
        });

    }

    public void loadBTUrl(BTUrl btUrl) {
        // Delegates to the four-argument overload, passing this screen's page name.
        loadBTUrl(btUrl, null, 1, getPageName());
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Forwards each coupon-items result to every cached page that is a MallCouponBaseView.
        // Pages the adapter has not created yet get nothing.
        registerMessageReceiver("/mall/coupon/items/get", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                if (couponViews != null) {
                    for (int i = 0; i < couponViews.length; i++) {
                        View view = couponViews[i];
                        if (view != null && view instanceof MallCouponBaseView) {
                            ((MallCouponBaseView) view).onCouponGeted(msg);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the shared coupon cache here means a new instance of this screen starts without
        // the old coupon data.
        BTEngine.singleton().getMallMgr().clearCouponCache();
        if (couponViews != null) {
            for (int i = 0; i < couponViews.length; i++) {
                View view = couponViews[i];
                if (view != null && view instanceof MallCouponBaseView) {
                    ((MallCouponBaseView) view).onDestory();
                }
            }
            // Nulling the array after teardown makes the null checks in destroyItem, onResume and
            // the message handler skip the destroyed pages.
            couponViews = null;
        }
        if (viewPager != null) {
            // Detaching the adapter stops the pager from calling back into the destroyed page
            // cache.
            viewPager.setAdapter(null);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 100) {
            if (couponViews != null) {
                for (int i = 0; i < couponViews.length; i++) {
                    View view = couponViews[i];
                    if (view != null && view instanceof MallCouponBaseView) {
                        ((MallCouponBaseView) view).onRefreshCoupon();
                    }
                }
            }
        } else if (requestCode == 101 && data != null) {
            // If the extra is missing, 0 is read and still passed to each page's delete handler.
            final long mallCouponId = data.getLongExtra("mall_coupon_id", 0l);
            if (couponViews != null) {
                for (int i = 0; i < couponViews.length; i++) {
                    View view = couponViews[i];
                    if (view != null && view instanceof MallCouponBaseView) {
                        ((MallCouponBaseView) view).onDeteleCoupon(mallCouponId);
                    }
                }
            }
        }

    }

    private void finishPage() {
        finish();
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    public interface OnMallCouponGetListener {
        /**
         * Has the same signature as the onCouponGeted callback that the message handler calls on
         * MallCouponBaseView pages.
         */
        public void onCouponGeted(Message msg);
    }

    /**
     * Only positive ids open the detail screen. The result comes back through request code 101 in
     * onActivityResult.
     */
    public void onGetOrder(long orderId) {
        if (orderId > 0) {
            Intent intent = new Intent(MallCouponTabActivity.this, MallOrderDetailListActivity.class);
            intent.putExtra("mall_from_coupon", true);
            intent.putExtra("mall_coupon_id", orderId);
            startActivityForResult(intent, 101);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewPager == null) return;
        // Only the visible page is resumed. For example, with index 1 only a MallCouponHistoryView
        // gets onResume, and the active page stays untouched.
        int index = viewPager.getCurrentItem();
        if (this.couponViews != null) {
            for (int i = 0; i < couponViews.length; i++) {
                View view = this.couponViews[i];
                if (view != null) {
                    if (index == 0) {
                        if (view instanceof MallCouponActiveView) {
                            ((MallCouponActiveView) view).onResume();
                        }
                    } else if (index == 1) {
                        if (view instanceof MallCouponHistoryView) {
                            ((MallCouponHistoryView) view).onResume();
                        }
                    }
                }
            }
        }
    }

    /**
     * Serves the two coupon pages from the activity's couponViews cache rather than building a new
     * view on each call.
     */
    class CouponPagerAdapter extends PagerAdapter {

        private CouponPagerAdapter() {
        }

        @Override
        public int getCount() {
            // Fixed at two. This must stay equal to the couponViews length and the number of tab
            // titles.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, so identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // The view is only detached from the pager and stays in the cache, so instantiateItem
            // can reuse it without rebuilding the page.
            if (couponViews != null) {
                if (position >= 0 && position < couponViews.length) {
                    View view = couponViews[position];
                    if (view != null) {
                        ((ViewPager) container).removeView(view);
                    }
                }
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            if (couponViews == null) {
                // The array is allocated on first use because the pager calls instantiateItem
                // before any other code touches couponViews.
                couponViews = new View[2];
            }
            View view = null;
            if (position >= 0 && position < couponViews.length) {
                view = couponViews[position];
            }
            // Pages are created lazily and cached for reuse
            if (view == null) {
                // Position is only ever 0 or 1 because getCount returns 2, so the array store
                // below stays in range.
                if (position == 0) {
                    view = new MallCouponActiveView(MallCouponTabActivity.this);
                } else if (position == 1) {
                    view = new MallCouponHistoryView(MallCouponTabActivity.this);
                }
                couponViews[position] = view;
            }

            // The page is inserted as the container's first child. isViewFromObject later matches
            // it by identity.
            if (view != null) {
                ((ViewPager) container).addView(view, 0);
            }

            return view;
        }
    }

    @Override
    public String getPageName() {
        // This name is what the one-argument loadBTUrl passes along.
        return "Mall_Coupon";
    }
}
