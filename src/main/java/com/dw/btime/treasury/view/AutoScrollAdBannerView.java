/*
 * Shows a list of ad banners in an auto-scrolling pager that seems to loop forever, with a page
 * indicator below it. setAdBanners stores the list, sizes the pager to the tallest picture and
 * jumps once to a start page near the middle of a very large page range. The pager, its
 * page-change and click listeners, the indicator and the inner adapter all read the same adBanners
 * list, and getRealPosition folds a pager index back into that list. Hosts register an
 * OnAdBannerClickListener for clicks and page changes, and call addLog to record the banner on
 * screen.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.mall.view.AutoScrollViewPager;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.utils.BTUriUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.AdBannerItem;
import com.dw.btime.view.CloseableBannerView;
import com.dw.btime.view.Indicator;

import java.util.List;

public class AutoScrollAdBannerView extends FrameLayout {

    private AutoScrollViewPager viewPager;
    private Indicator indicator;
    private View indicatorLayout;
    private BannerPagerAdapter adapter;

    /**
     * Shared by the adapter, both pager listeners, updateIndicator and addLog. It is replaced only
     * by setAdBanners, which holds on to the caller's list and does not copy it.
     */
    private List<AdBannerItem> adBanners;
    /**
     * Lets only the first non-empty banner list move the pager to its middle start page. Later
     * lists keep the page the user is on.
     */
    private boolean needsInitialPosition = true;
    private OnAdBannerClickListener adBannerClickListener;

    public AutoScrollAdBannerView(@NonNull Context context) {
        this(context, null);
    }

    public AutoScrollAdBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScrollAdBannerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_autoscroll_ad_banner, this, true);

        viewPager = (AutoScrollViewPager) findViewById(R.id.vp_ad_banner);
        indicator = (Indicator) findViewById(R.id.indicator_ad_banner);
        indicatorLayout = findViewById(R.id.ll_indicator);

        adapter = new BannerPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.setCurrentPage(getRealPosition(position));
                }

                // The range check guards against a list that shrank after the current page was
                // chosen. Without it, get could throw.
                if (adBannerClickListener != null && adBanners != null) {
                    int selectedPosition = getRealPosition(viewPager.getCurrentItem());
                    if (selectedPosition >= 0 && selectedPosition < adBanners.size()) {
                        adBannerClickListener.onAdBannerSelected(adBanners.get(selectedPosition));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setInterval(3000);
        viewPager.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click goes to the banner that is on screen now, found by folding the pager's
                // current index. Nothing happens until both a listener and a list are set.
                if (adBannerClickListener != null && adBanners != null) {
                    int clickPosition = getRealPosition(viewPager.getCurrentItem());
                    if (clickPosition >= 0 && clickPosition < adBanners.size()) {
                        adBannerClickListener.onAdBannerClick(adBanners.get(clickPosition));
                    }
                }
            }
        });
    }

    public boolean isAutoScroll() {
        return viewPager.isAutoScroll();
    }

    public void startAutoScroll() {
        viewPager.startAutoScroll();
    }

    public void stopAutoScroll() {
        viewPager.stopAutoScroll();
    }

    public void setAdBanners(TreasuryContentListView.AdBannerListItem item) {
        if (item == null) return;

        // Returns early when the same list comes in again (by equals). This avoids resizing the
        // pager, rebuilding the indicator and recreating every page on each rebind.
        if (adBanners != null && adBanners.equals(item.banners)) return;

        adBanners = item.banners;

        // Tallest display height among all file items. It becomes the pager height so that no
        // banner is cut short.
        int maxHeight = 0;
        if (item.getAllFileList() != null && !item.getAllFileList().isEmpty()) {
            for (FileItem fileItem : item.getAllFileList()) {
                if (fileItem == null) continue;

                // Display sizes are worked out only for items that lack them, and the result is
                // written back onto the FileItem. Sizing therefore runs once per item.
                if (fileItem.displayWidth <= 0 || fileItem.displayHeight <= 0) {
                    FileData fileData = FileDataUtils.createFileData(fileItem.gsonData);
                    // Fallback height-to-width ratio, kept when neither the file data nor the URL
                    // gives a usable size.
                    float ratio = 0.45333335F; // 默认长宽比
                    if (fileData != null) {
                        int width = fileData.getWidth();
                        int height = fileData.getHeight();
                        if (width > 0 && height > 0) {
                            ratio = height / (width * 1.0f);
                        }
                    } else {
                        int[] sizeArray = BTUriUtils.parseWidthAndHeight(fileItem.url);
                        if (sizeArray != null && sizeArray.length >= 2) {
                            ratio = sizeArray[1] / (sizeArray[0] * 1.0f);
                        }
                    }
                    // Each image is scaled to fill the screen width. For example, a 1000x500 image
                    // on a 1080-pixel screen gives ratio 0.5 and height 540.
                    int screenWidth = ScreenUtils.getScreenWidth(getContext());
                    fileItem.displayWidth = screenWidth;
                    fileItem.displayHeight = (int) (screenWidth * ratio);
                }
                if (fileItem.displayHeight > maxHeight) {
                    maxHeight = fileItem.displayHeight;
                }
            }
        }

        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
        // A height of 0 means no file item gave a size. The pager then falls back to a fixed
        // 160dp.
        if (maxHeight != 0) {
            lp.height = maxHeight;
        } else {
            lp.height = ScreenUtils.dp2px(getContext(), 160);
        }

        viewPager.setLayoutParams(lp);

        if (needsInitialPosition && adBanners != null && !adBanners.isEmpty()) {
            // Rounds down to a multiple of the list size so the start page folds to banner 0. For
            // three banners, 625000 % 3 is 1, so the pager starts at 624999, about halfway through
            // the 1,250,000 pages the adapter reports. This leaves room to swipe a long way in
            // either direction.
            int initialPosition = 1000 * 625 - ( 1000 * 625 % adBanners.size());
            viewPager.setCurrentItem(initialPosition);
            needsInitialPosition = false;
        }

        // Updates the indicator and the adapter after the size and start page are set. The adapter
        // reports every page as changed, so all pages are rebuilt from the new list.
        updateIndicator();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the indicator row for zero or one banner, since one dot would mean nothing. For more
     * banners it shows one dot per banner, spaced 4dp apart.
     */
    private void updateIndicator() {
        if (indicator != null) {
            if (adBanners != null && !adBanners.isEmpty()) {
                if (adBanners.size() == 1) {
                    BTViewUtils.setViewGone(indicatorLayout);
                } else {
                    BTViewUtils.setViewVisible(indicatorLayout);
                    indicator.setPageCount(adBanners.size(),
                            R.drawable.indicator_banner_focused,
                            R.drawable.indicator_banner_unfocused,
                            ScreenUtils.dp2px(getContext(), 4));
                }
            } else {
                BTViewUtils.setViewGone(indicatorLayout);
            }
        }

    }

    /**
     * Maps a pager index onto the list by taking the remainder. For example, 624999 with three
     * banners gives 0. With no list, or an empty one, it returns 0.
     */
    private int getRealPosition(int position) {
        int result = 0;
        if (adBanners != null && !adBanners.isEmpty()) {
            result = position % adBanners.size();
        }
        return result;
    }

    public void setOnAdBannerClickListener(OnAdBannerClickListener listener) {
        this.adBannerClickListener = listener;
    }

    /**
     * Sends the given event and label to AliAnalytics, together with the visible banner's tracking
     * info, and passes its track list to AdMonitor. Does nothing when no banner is on screen.
     */
    public void addLog(String event, String label) {
        if (viewPager != null) {
            int currentPosition = getRealPosition(viewPager.getCurrentItem());
            if (adBanners != null && currentPosition >= 0 && currentPosition < adBanners.size()) {
                AdBannerItem item = adBanners.get(currentPosition);
                if (item != null) {
                    AliAnalytics.logAdV3(event, label, item.logTrackInfo);
                    AdMonitor.addMonitorLog(getContext(), item.adTrackApiList, 1);
                }
            }
        }
    }

    public interface OnAdBannerClickListener {
        void onAdBannerClick(AdBannerItem adBannerItem);
        void onAdBannerSelected(AdBannerItem adBannerItem);
    }

    /**
     * Makes the banner list look endless by reporting a huge page count and folding every index
     * through getRealPosition.
     */
    class BannerPagerAdapter extends PagerAdapter {
        private BannerPagerAdapter() {
        }

        @Override
        public int getCount() {
            // A single banner gives exactly one page, so it cannot be swiped or looped. An empty
            // or missing list gives no pages.
            if (adBanners != null && !adBanners.isEmpty()) {
                if (adBanners.size() == 1) {
                    return 1;
                } else {
                    return 1000 * 1250;
                }
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged drop and recreate every page.
            // Without it, pages would keep showing the old banners.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds a new banner view for each page rather than reusing one, and loads the first
            // file item of the banner into it.
            CloseableBannerView itemView = new CloseableBannerView(getContext());
            itemView.getPicImg().setScaleType(ImageView.ScaleType.CENTER_CROP);
            itemView.removeTopAndBottomPadding();

            int realPosition = getRealPosition(position);
            FileItem fileItem = null;
            if (adBanners != null) {
                AdBannerItem adBannerItem = adBanners.get(realPosition);
                itemView.setBannerWithoutSetFileItem(adBannerItem);
                List<FileItem> fileItemList = adBannerItem.getFileItemList();
                if (fileItemList != null && fileItemList.size() > 0) {
                    fileItem = fileItemList.get(0);
                }
            }

            BTImageLoader.loadImage(fileItem, itemView.getPicImg());

            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ViewGroup.LayoutParams lp = itemView.getPicImg().getLayoutParams();
            // Forces the picture to fill the page, so each image is center-cropped to the pager
            // height set in setAdBanners.
            if (lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.getPicImg().setLayoutParams(lp);
            }

            // A view that already has a parent cannot be added to another ViewGroup, so any old
            // parent is cleared first.
            if (itemView.getParent() != null) {
                ViewGroup vg = (ViewGroup) itemView.getParent();
                vg.removeView(itemView);
            }

            container.addView(itemView);
            itemView.setCloseable(false);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view when the pager moves it out of range. Only the pages near the
            // current one stay attached.
            if (object != null) {
                container.removeView((View) object);
            }
        }
    }
}
