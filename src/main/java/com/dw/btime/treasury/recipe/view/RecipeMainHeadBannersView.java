/*
 * Shows ad banners in an auto-scrolling pager with a page indicator, so they appear to loop
 * without end. setBanners takes the filtered list from RecipeMainHeadBannersItem. It sets the
 * pager height from the first banner picture, jumps once to a page near the middle, and refreshes
 * the indicator and the adapter. For two or more banners the adapter reports a very large page
 * count, and getRealPosition maps every virtual page back to a list index by modulo. Page
 * selection, taps on the pager, the close button and addLog all use that index to find the banner
 * they pass on to the listener or to analytics.
 */
package com.dw.btime.treasury.recipe.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.mall.view.AutoScrollViewPager;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.AdBannerItem;
import com.dw.btime.view.CloseableBannerView;
import com.dw.btime.view.Indicator;

import java.util.List;

public class RecipeMainHeadBannersView extends RelativeLayout {
    private AutoScrollViewPager viewPager;
    private View indicatorContainer;
    private Indicator indicator;
    private BannerPagerAdapter adapter;
    /**
     * The same list object as the item's mAdBanners, not a copy, so edits to that list show after
     * notifyDataSetChanged.
     */
    private List<AdBannerItem> banners;
    private OnAdBannerItemClickListener clickListener;
    /**
     * Used as the fixed width when a banner picture has no display size yet.
     */
    private int screenWidth;
    /**
     * Stays true until the first setBanners call with a non-empty list has jumped to the middle
     * page. Later calls keep the page the user is on.
     */
    private boolean needsInitialPosition = true;

    public RecipeMainHeadBannersView(Context context) {
        this(context, null);
    }

    public RecipeMainHeadBannersView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecipeMainHeadBannersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_recipe_main_head_banner, this, true);
        setBackgroundColor(Color.WHITE);
        viewPager = (AutoScrollViewPager) findViewById(R.id.vp_pgnt_head_ad_banner);
        indicator = (Indicator) findViewById(R.id.indicator);
        indicatorContainer = findViewById(R.id.ll_indicator);
        adapter = new BannerPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                if (indicator != null) {
                    indicator.setCurrentPage(getRealPosition(pos));
                }
                if (clickListener != null) {
                    final int realPos = getRealPosition(viewPager.getCurrentItem());
                    if (banners != null && realPos >= 0 && realPos < banners.size()) {
                        final AdBannerItem item = banners.get(realPos);
                        clickListener.onAdBannerSelected(item);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

        });
        viewPager.setInterval(3000);
        // A tap on the pager reports whichever banner is on screen at that moment.
        viewPager.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    final int realPos = getRealPosition(viewPager.getCurrentItem());
                    if (banners != null && realPos >= 0 && realPos < banners.size()) {
                        final AdBannerItem item = banners.get(realPos);
                        clickListener.onAdBannerClick(item);
                    }
                }
            }
        });
        screenWidth = ScreenUtils.getScreenWidth(context);
    }

    public void stopAutoScroll() {
        if (viewPager != null) {
            viewPager.stopAutoScroll();
        }
    }

    public void startAutoScroll() {
        if (viewPager != null) {
            viewPager.startAutoScroll();
        }
    }

    /**
     * Reports false when the pager is missing.
     */
    public boolean isAutoScroll() {
        if (viewPager != null) {
            return viewPager.isAutoScroll();
        }
        return false;
    }

    /**
     * Call this after the item's list is built. With a null list only the indicator and adapter
     * are refreshed, and the count drops to zero.
     */
    public void setBanners(RecipeMainHeadBannersItem item) {
        banners = item.mAdBanners;
        if (item.mAdBanners != null) {
            boolean setVpHeight = false;
            for (int i = 0; i < banners.size(); i++) {
                AdBannerItem adBannerItem = banners.get(i);
                if (adBannerItem.fileItemList != null && adBannerItem.fileItemList.size() > 0) {
                    FileItem fileItem = adBannerItem.fileItemList.get(0);
                    // A picture with no display size is sized through FileDataUtils from the
                    // screen width and the fixed factor 0.45333335. The result is stored in the
                    // FileItem, so later calls skip this step.
                    if (fileItem.displayWidth == 0 || fileItem.displayHeight == 0) {
                        FileDataUtils.adjustFileItemHeightWithFixWidth(fileItem, screenWidth, 0.45333335F);
                    }
                    fileItem.index = i;
                    // Only the first banner that has a picture sets the pager height, and every
                    // other page shares it.
                    if (!setVpHeight) {
                        setVpHeight = true;
                        final ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
                        lp.height = fileItem.displayHeight;
                        viewPager.setLayoutParams(lp);
                    }
                }
            }
            if (needsInitialPosition) {
                if (banners != null && banners.size() > 0) {
                    // start near the middle of the looping range, aligned to the first banner
                    int initPos = 625000 - 625000 % banners.size();
                    if (adapter != null && initPos >= 0 && initPos < adapter.getCount()) {
                        viewPager.setCurrentItem(initPos);
                    } else {
                        viewPager.setCurrentItem(0);
                    }
                    // Cleared only when a non-empty list was applied, so an empty first call
                    // leaves the jump pending.
                    needsInitialPosition = false;
                }
            }
        }
        updateIndicator();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Use this after the shared banner list has changed, so the indicator count and the pages are
     * rebuilt.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            updateIndicator();
            adapter.notifyDataSetChanged();
        }
    }

    private void updateIndicator() {
        // The indicator shows only for two or more banners. For zero or one banner its container
        // is hidden.
        if (banners != null && !banners.isEmpty() && banners.size() != 1) {
            BTViewUtils.setViewVisible(indicatorContainer);
            indicator.setPageCount(banners.size(),
                    R.drawable.indicator_pgnt_head_banner_focused,
                    R.drawable.indicator_pgnt_head_banner_unfocused,
                    ScreenUtils.dp2px(getContext(), 4));
            if (viewPager != null) {
                // The page count may have changed, so the highlighted dot is worked out again from
                // the current virtual page.
                final int realPos = getRealPosition(viewPager.getCurrentItem());
                indicator.setCurrentPage(realPos);
            }
        } else {
            BTViewUtils.setViewInVisible(indicatorContainer);
        }
    }

    /**
     * Returns 0 for a null or empty list. Otherwise it is pos modulo the size, for example 625000
     * with 3 banners gives 1.
     */
    private int getRealPosition(int pos) {
        return (banners == null || banners.isEmpty()) ? 0 : pos % banners.size();
    }

    public void setAdBannerClickListener(OnAdBannerItemClickListener listener) {
        clickListener = listener;
    }

    /**
     * onAdBannerCloseClick comes from a page's close button, onAdBannerSelected from each page
     * change, and onAdBannerClick from a tap on the pager.
     */
    public interface OnAdBannerItemClickListener {
        void onAdBannerCloseClick(View view, List<AdBannerItem> adBannerItems, AdBannerItem item);

        void onAdBannerSelected(AdBannerItem item);

        void onAdBannerClick(AdBannerItem item);
    }

    /**
     * Logs the banner now on screen to AliAnalytics with its track info and sends its ad monitor
     * entries. Nothing is logged when no banner is at that index.
     */
    public void addLog(String events, String tabCode) {
        if (viewPager != null) {
            final int realPos = getRealPosition(viewPager.getCurrentItem());
            if (banners != null && realPos >= 0 && realPos < banners.size()) {
                final AdBannerItem item = banners.get(realPos);
                if (item != null) {
                    AliAnalytics.logAdV3(events, tabCode, item.logTrackInfo);
                    AdMonitor.addMonitorLog(getContext(), item.adTrackApiList, 1);
                }
            }
        }
    }

    /**
     * Builds a fresh CloseableBannerView for each virtual page and maps the page back to a banner
     * through getRealPosition.
     */
    class BannerPagerAdapter extends PagerAdapter {

        private BannerPagerAdapter() {
        }

        @Override
        public int getCount() {
            // Gives 0 pages with no banners and 1 page for a single banner, so one banner does not
            // loop. Two or more give 1250000 virtual pages, twice the 625000 used as the start, so
            // the user can swipe far either way.
            return (banners == null || banners.isEmpty()) ? 0 : (banners.size() == 1 ? 1 : 1250000);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The key object that instantiateItem returns is the page view itself, so the check is
            // a plain equality.
            return arg0.equals(arg1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final CloseableBannerView panelView = new CloseableBannerView(getContext());
            panelView.getPicImg().setScaleType(ImageView.ScaleType.CENTER_CROP);
            panelView.removeTopAndBottomPadding();
            panelView.setCloseable(false);

            // Safe to index below because getCount is 0 for an empty list, so no page is asked for
            // then.
            final int realPos = getRealPosition(position);
            FileItem fileItem = null;
            AdBannerItem adBannerItem = null;
            if (banners != null) {
                adBannerItem = banners.get(realPos);
                panelView.setBannerWithoutSetFileItem(adBannerItem);
                final List<FileItem> list = adBannerItem.getFileItemList();
                if ((list != null) && (list.size() > 0)) {
                    fileItem = list.get(0);
                    // Clears any old thumbnail before the picture loads.
                    panelView.setThumb(null);
                }
            }
            // fileItem stays null when the banner has no file items.
            BTImageLoader.loadImage(fileItem, panelView.getPicImg());
            final ViewGroup.LayoutParams rlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            panelView.setLayoutParams(rlp);
            final ViewGroup.LayoutParams lp = panelView.getPicImg().getLayoutParams();
            // Makes the picture fill the page, whatever size the banner view gave it.
            if (lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                panelView.getPicImg().setLayoutParams(lp);
            }
            if (panelView.getParent() != null) {
                final ViewGroup parentView = (ViewGroup) panelView.getParent();
                parentView.removeView(panelView);
            }
            container.addView(panelView);
            // Captured so the close listener reports the banner this page was built for.
            final AdBannerItem closeItem = adBannerItem;
            panelView.setOnCloseBtnClick(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onAdBannerCloseClick(RecipeMainHeadBannersView.this,
                                banners, closeItem);
                    }
                }
            });
            return panelView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view only if it is still attached.
            if (object instanceof View) {
                View view = (View) object;
                if (view.getParent() != null) {
                    container.removeView(view);
                }
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Tells the pager that every page is out of date, so notifyDataSetChanged rebuilds all
            // visible pages from the current list.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
