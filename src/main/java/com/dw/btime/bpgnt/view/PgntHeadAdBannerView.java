/*
 * Shows a horizontally paging, auto-scrolling strip of ad banners with a tag label, a close button
 * and a line. setBanners stores the list, sizes the pager from the first banner image with a
 * height, jumps once to the middle of a large virtual page range and refreshes the adapter.
 * toRealPosition maps each virtual page back to a list index by modulo. The inner adapter and the
 * page, click and close handlers all read the shared banners field. Events go to an optional
 * listener, and addLog reports the banner currently on screen.
 */
package com.dw.btime.bpgnt.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.mall.view.AutoScrollViewPager;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.AdBannerItem;
import com.dw.btime.view.Indicator;

import java.util.List;

public class PgntHeadAdBannerView extends RelativeLayout {
    /**
     * Subtracted on both sides of the screen width to get the content width used when a banner's
     * display size must be computed.
     */
    private final int horizontalPadding;

    private ImageView lineView;
    private AutoScrollViewPager autoScrollPager;
    private Indicator indicator;
    private View indicatorContainer;
    private TextView tagView;
    private ImageView closeView;

    private AdBannerPagerAdapter adapter;
    private List<AdBannerItem> banners;
    private OnAdBannerItemClickListener clickListener;
    private BaseFragment fragment;
    private int screenWidth;

    /**
     * Stays true until the first setBanners call with a non-empty list positions the pager, so
     * later calls keep the page the user is on.
     */
    private boolean needsInitialPosition = true;



    public PgntHeadAdBannerView(Context context) {
        this(context, null);
    }

    public PgntHeadAdBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PgntHeadAdBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.view_pgnt_head_banner, this, true);
        horizontalPadding = getResources().getDimensionPixelOffset(R.dimen.pgnt_remind_padding_left_right);
        lineView = (ImageView)findViewById(R.id.line);
        autoScrollPager = (AutoScrollViewPager)findViewById(R.id.vp_pgnt_head_ad_banner);
        indicator = (Indicator)findViewById(R.id.indicator);
        indicator.setVisibility(GONE);
        indicatorContainer = findViewById(R.id.ll_indicator);
        indicatorContainer.setVisibility(GONE);
        tagView = (TextView) findViewById(R.id.tv_banner_tag);
        closeView = (ImageView) findViewById(R.id.img_banner_close);
        findViewById(R.id.rl_ad_bar).setBackgroundColor(0xffffffff);

        adapter = new AdBannerPagerAdapter();
        autoScrollPager.setAdapter(adapter);
        autoScrollPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // On each page change, the indicator moves to the real index and the listener hears
            // which banner is now shown. The bounds check covers a list that has shrunk.
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.setCurrentPage(toRealPosition(position));
                }
                if (clickListener != null) {
                    int p = toRealPosition(autoScrollPager.getCurrentItem());
                    if (banners != null && p >= 0 && p < banners.size()) {
                        clickListener.onAdBannerSelected(banners.get(p));
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });
        autoScrollPager.setInterval(3000);
        autoScrollPager.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the pager reports the banner under the current page, mapped through
                // toRealPosition.
                if (clickListener != null) {
                    int p = toRealPosition(autoScrollPager.getCurrentItem());
                    if (banners != null && p >= 0 && p < banners.size()) {
                        clickListener.onAdBannerClick(banners.get(p));
                    }
                }
            }
        });

        screenWidth = ScreenUtils.getScreenWidth(context);
    }

    public void stopAutoScroll() {
        if (autoScrollPager != null) {
            autoScrollPager.stopAutoScroll();
        }
    }

    public void startAutoScroll() {
        if (autoScrollPager != null) {
            autoScrollPager.startAutoScroll();
        }
    }

    public boolean isAutoScroll() {
        if (autoScrollPager != null) {
            return autoScrollPager.isAutoScroll();
        }
        return false;
    }


    public void setBanners(PgntHeadBannersItem data) {
        // data must not be null. banners refers to the item's own list, so later changes to that
        // list are seen by the adapter and handlers.
        banners = data.mAdBanners;
        boolean needSetFirstAdBannerHeight = false;
        int firstAdBannerHeight = -1; // height of the first banner image, applied to the pager

        if (data.mAdBanners != null) {
            int itemHeight;
            FileItem fileItem;

            for (int i = 0; i < banners.size(); i++) {
                AdBannerItem item = banners.get(i);
                if (item.fileItemList != null && item.fileItemList.size() > 0) {
                    fileItem = item.fileItemList.get(0);

                    // Banners with no known display size have one computed for the content width:
                    // screen width minus the padding on both sides.
                    if (fileItem.displayWidth == 0 || fileItem.displayHeight == 0) {
                        FileDataUtils.adjustFileItemHeightWithFixWidth(fileItem, screenWidth - horizontalPadding * 2, 0.2857143f);
                    }

                    // Only the first banner with a positive height sets the pager height. Later
                    // banners do not change it, since every page shares that one pager.
                    if (firstAdBannerHeight == -1) {
                        if (fileItem.displayHeight > 0) {
                            firstAdBannerHeight = fileItem.displayHeight;
                            needSetFirstAdBannerHeight = true;
                        }
                    }
                    fileItem.index = i;
                }
            }

            //更新广告图空间的高度
            if (needSetFirstAdBannerHeight) {
                if (firstAdBannerHeight > 0) {
                    ViewGroup.LayoutParams clp = autoScrollPager.getLayoutParams();
                    if (clp != null) {
                        // The params are reset only when the height actually changes, which avoids
                        // a needless relayout.
                        if (clp.height != firstAdBannerHeight) {
                            clp.height = firstAdBannerHeight;
                            autoScrollPager.setLayoutParams(clp);
                        }
                    }
                }

            }

            // 首次设置时，banner定位到正中间
            if (needsInitialPosition && banners != null && banners.size() > 0) {
                // Starts at the largest multiple of the list size not above 625000, half of the
                // adapter's 1250000 pages, so the first banner shows with room to swipe both ways.
                // With 3 banners, 625000 % 3 = 1, so the pager opens at 624999, which
                // toRealPosition maps to 0. With one banner the count is 1, so the range check
                // falls back to page 0.
                int initPosition = 625000 - 625000 % banners.size();
                if (adapter == null || initPosition < 0 || initPosition >= adapter.getCount()) {
                    autoScrollPager.setCurrentItem(0,false);
                } else {
                    autoScrollPager.setCurrentItem(initPosition,false);
                }
                needsInitialPosition = false;
            }

            // The close handler is registered again on each call and passes this view and the
            // whole list.
            closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null && banners != null && banners.size() > 0) {
                        clickListener.onAdBannerCloseClick(PgntHeadAdBannerView.this, banners);
                    }
                }
            });

            // Only the first banner's tag text is applied; nothing in this class changes it on a
            // page change.
            if (banners.size() > 0) {
                setBannerWithoutSetFileItem(banners.get(0));
            }


        }
        // A single banner cannot be swiped, which matches the adapter's count of 1 for that case.
        if (banners != null && banners.size() == 1) {
            autoScrollPager.disableTouchScroll();
        } else {
            autoScrollPager.enableTouchScroll();
        }
        updateIndicator();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setBannerWithoutSetFileItem(final AdBannerItem item) {
        // A null item leaves the tag untouched. Otherwise the tag shows the ext info button title,
        // and it is hidden when there is no ext info or the title is empty.
        if (item != null) {
            if(item.extInfo != null){
                if (TextUtils.isEmpty(item.extInfo.getBtnTitle())) {
                    BTViewUtils.setViewGone(tagView);
                } else {
                    BTViewUtils.setViewVisible(tagView);
                    tagView.setText(item.extInfo.getBtnTitle());
                }
            }else{
                BTViewUtils.setViewGone(tagView);
            }
        }
    }



    public void notifyDataSetChanged() {
        // The indicator is refreshed before the adapter, so its page count and current dot match
        // the list as it is now.
        if (adapter != null) {
            updateIndicator();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置指示器
     */
    private void updateIndicator() {
        if (banners != null && !banners.isEmpty()) {
            // The indicator receives a page count and current page only when there are two or more
            // banners.
            if (banners.size() != 1) {
                BTViewUtils.setViewGone(indicatorContainer);
                indicator.setPageCount(banners.size(),
                        R.drawable.indicator_pgnt_head_banner_focused,
                        R.drawable.indicator_pgnt_head_banner_unfocused,
                        ScreenUtils.dp2px(getContext(), 4));
                if (autoScrollPager != null) {
                    int position = autoScrollPager.getCurrentItem();
                    indicator.setCurrentPage(toRealPosition(position));
                }
            } else {
                BTViewUtils.setViewGone(indicatorContainer);
            }
        } else {
            BTViewUtils.setViewGone(indicatorContainer);
        }
    }

    /**
     * Converts a virtual pager position to a list index; page 624997 with 5 banners gives 2. A
     * null or empty list maps every position to 0.
     */
    private int toRealPosition(int position) {
        if (banners == null || banners.isEmpty()) {
            return 0;
        }
        position = position % banners.size();
        return position;
    }


    /**
     * Builds pages from the shared banners list on demand. With two or more banners the count is
     * 1250000, so the pager can scroll far either way while positions wrap through toRealPosition.
     */
    class AdBannerPagerAdapter extends PagerAdapter {
        private AdBannerPagerAdapter() {
        }

        @Override
        public int getCount() {
            if (banners == null || banners.isEmpty()) {
                return 0;
            }

            if (banners.size() == 1) {
                return 1;
            }

            return 1250000;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page object is the page view itself, so comparing the two is enough.
            return arg0.equals(arg1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new page view is built for every position requested. When the banner has no
            // picture, the loader is given a null file item.
            ParentGGView view = new ParentGGView(getContext());

            view.getPicImg().setScaleType(ImageView.ScaleType.CENTER_CROP);
            position = toRealPosition(position);
            FileItem fileItem = null;
            if (banners != null) {
                // position is in range here: getCount is 0 for an empty list, so no page is
                // requested in that case.
                List<FileItem> fileItems = banners.get(position).getFileItemList();
                if (fileItems != null && fileItems.size() > 0) {
                    fileItem = fileItems.get(0);
                }
            }
            BTImageLoader.loadImage(fragment, fileItem, view.getPicImg());

            // The page and its image both fill the pager, so the height set in setBanners decides
            // the image size and CENTER_CROP trims the rest.
            view.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ViewGroup.LayoutParams rl = view.getPicImg().getLayoutParams();
            if (rl.height != LayoutParams.MATCH_PARENT) {
                rl.width = LayoutParams.MATCH_PARENT;
                rl.height = LayoutParams.MATCH_PARENT;
                view.getPicImg().setLayoutParams(rl);
            }
            if (view.getParent() != null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                View view = (View) object;
                if (view.getParent() != null) {
                    container.removeView(view);
                }
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes each notifyDataSetChanged drop and rebuild all live pages, so
            // new banner data appears without stale views.
            return POSITION_NONE;
        }
    }

    public void setFragment(BaseFragment f) {
        // The fragment is passed to BTImageLoader for each page image load.
        fragment = f;
    }

    public void setAdBannerClickListener(OnAdBannerItemClickListener l) {
        clickListener = l;
    }

    public void showLine(boolean show){
        if(lineView != null){
            lineView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void addLog(String group,String action) {
        if (autoScrollPager == null) {
            return;
        }
        // Reports analytics and ad monitoring for the banner on the current page only. Nothing is
        // logged for an empty list or a null entry.
        int p = toRealPosition(autoScrollPager.getCurrentItem());
        if (banners != null && p >= 0 && p < banners.size()) {
            AdBannerItem item = banners.get(p);
            if(item!=null){
                AliAnalytics.logAdV3(group, action, item.logTrackInfo);
                AdMonitor.addMonitorLog(getContext(), item.adTrackApiList, 1);
            }
        }
    }

    /**
     * onAdBannerSelected fires on a page change and onAdBannerClick on a tap. onAdBannerCloseClick
     * fires with the whole list when the close button is pressed and the list is not empty.
     */
    public interface OnAdBannerItemClickListener {
        void onAdBannerClick(AdBannerItem item);

        void onAdBannerSelected(AdBannerItem item);

        void onAdBannerCloseClick(View view, List<AdBannerItem> banners);

    }
}
