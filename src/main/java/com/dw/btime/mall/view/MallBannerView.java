/*
 * Shows a swipeable banner of pictures in an AutoScrollViewPager, with an optional leading video
 * page and, for sale items, an optional trailing "more" page that switches to product detail when
 * the user drags onto it. One of update, updateList or updateCommunityList builds the shared items
 * list, sizes the pager from the first item's dimensions, and creates or refreshes
 * BannerPagerAdapter, which builds pages straight from items. The page-change and finger-up
 * callbacks then keep the indicator, description text, video playback and listeners in step. Child
 * views are looked up in onFinishInflate, and while attached the view pauses its video on any
 * STOP_MALL_VIDEO message.
 */
package com.dw.btime.mall.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.sale.SaleItem;
import com.dw.btime.dto.mall.sale.SaleItemData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.utils.BTUriUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.module.baopai.view.AutoResizeTextView;
import com.dw.btime.view.CloseableBannerView;
import com.dw.btime.view.Common;
import com.dw.btime.view.Indicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the page-change callbacks and the pager's finger-up callback itself. The lint
 * suppression covers the "more" page, which is inflated with a null parent in instantiateItem.
 */
@SuppressLint("InflateParams")
public class MallBannerView extends RelativeLayout implements ViewPager.OnPageChangeListener, AutoScrollViewPager.OnEventUpListener {
    /**
     * Kept for inflating the "more" page and for loading the detail-icon animations.
     */
    private Context               context;
    private Indicator             indicator;
    private View                  indicatorLayout;
    private View                  bannerView;
    private View                  detailView;
    /**
     * Inflated lazily by initDetailView on the first non-empty description, so detailView and
     * detailText stay null until then.
     */
    private ViewStub              detailStub;
    private TextView              detailText;
    private ImageView              detailPhoto;
    private View                  searchView;
    private View                  searchLayout;
    private TextView              searchIcon;
    private AutoScrollViewPager   viewPager;
    /**
     * Null whenever no banner is shown; video and volume calls check it, so they do nothing in
     * that state.
     */
    private BannerPagerAdapter    adapter;
    /**
     * Shared with BannerPagerAdapter, which reads it directly, so replacing or changing it must be
     * followed by notifyDataSetChanged. Type 0 is a picture, 2 is the video and 1 is the appended
     * "more" page.
     */
    private List<Common.Item>     items;
    /**
     * Pixel height applied to the pager and to every page. updateCommunityList keeps the previous
     * value when the first item is not a picture.
     */
    private int                   bannerHeight = 0;
    private OnBannerClickListener clickListener;
    private OnBannerSelectedListener selectedListener;
    private MallGoodVideoView.OnSilenceListener silenceListener;
    private OnBannerDelListener   delListener;
    /**
     * When true, updateList appends a type-1 page, and the scroll, select and finger-up handlers
     * treat the last two positions specially.
     */
    private boolean               mallDetailSupport = false;
    private ImageView              detailIcon;
    private AutoResizeTextView    moreTitle;
    private Animation             detailAnimIn;
    private Animation             detailAnimOut;
    /**
     * Created once by the adapter and moved between frame layouts by onPageScrolled; paused by the
     * message listener and the lifecycle methods.
     */
    private MallGoodVideoView videoView;
    private ImageView             delButton;
    /**
     * Remembered so that picture pages built later receive it through setCloseable.
     */
    private boolean               delVisible;
    public static final String    STOP_MALL_VIDEO = "Stop_Mall_Video";

    /**
     * Set by setPhotoItems; when true, index 0 of items is the video page, so picture click
     * positions are shifted down by one.
     */
    private boolean hasVideo;
    /**
     * Width-to-height fallback used when the first item has no usable size, as height =
     * screenWidth / ratio, e.g. 1080 / 1.5 = 720.
     */
    private float   ratio;
    private int     screenWidth = 0;
    private SaleItem saleItem;
    /**
     * Makes the adapter report 1,250,000 pages and wrap positions. A single-item update forces it
     * to false, and it stays false until setViewpagerLoop is called again.
     */
    private boolean loopEnabled = false;
    private boolean autoScrollEnabled = false;

    /**
     * Filled by the adapter from the first picture page it builds and never reset afterwards.
     */
    private String  firstImageUrl;
    private String firstImageFile;
    /**
     * tag becomes the page's tag text; picture is either a URL containing "http" or serialized
     * file data.
     */
    public static class BannerData {
        public String tag;
        public String picture;

        public BannerData(String tag, String picture){
            this.tag = tag;
            this.picture = picture;
        }
    }

    public MallBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MallBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public MallBannerView(Context context) {
        super(context);
        this.context = context;
    }

    public String getFirstImageUrl() {
        return firstImageUrl;
    }
    public String getFirstImageFile() {
        return firstImageFile;
    }
    public void setOnBannerDelListener(OnBannerDelListener listener) {
        this.delListener = listener;
    }

    public void setOnBannerSelectedListener(OnBannerSelectedListener listener){
        this.selectedListener = listener;
    }

    /**
     * The receiver lives only while attached, so messages arriving after detach no longer touch
     * the video.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BTEngine.singleton().getMessageLooper().registerReceiver(STOP_MALL_VIDEO, messageListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BTEngine.singleton().getMessageLooper().unregisterReceiver(messageListener);
    }

    /**
     * Every child reference is null until this runs, so the public setters only take effect after
     * inflation. Only a missing resource is caught and logged here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            bannerView = findViewById(R.id.banner);
            indicator = (Indicator) findViewById(R.id.indicator);
            indicatorLayout = findViewById(R.id.ll_indicator);
            viewPager = (AutoScrollViewPager) findViewById(R.id.viewpager);
            viewPager.setOnEventUpListener(this);
            // Maps the pager index to an index into items, then drops the video offset. For
            // example, [video, p0, p1] with current item 2 reports 1, while the video page itself
            // reports 0, the same as p0.
            viewPager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No pages means nothing to click; this also avoids reporting -1 from
                    // toRealPosition.
                    if (viewPager == null ||
                            viewPager.getChildCount() <= 0) {
                        return;
                    }
                    int currPostion = toRealPosition(viewPager.getCurrentItem());
                    if (hasVideo && currPostion > 0) {
                        currPostion -= 1;
                    }
                    if (clickListener != null) {
                        clickListener.onBannerClick(currPostion);
                    }
                }
            });
            detailStub = (ViewStub) findViewById(R.id.detail);
            searchView = findViewById(R.id.search_view);
            searchLayout = findViewById(R.id.search_ll);
            searchIcon = (TextView) searchLayout.findViewById(R.id.search_icon);
            searchLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onSearchClick();
                    }
                }
            });
            detailPhoto = (ImageView) findViewById(R.id.iv_detail_photo);
            detailPhoto.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onDetailPhoto();
                    }
                }
            });
            setSearchViewVisible(false);

            delButton = (ImageView) findViewById(R.id.btn_del);
            delButton.setVisibility(GONE);
            // Reports the current real position, then clears all items and hides the whole banner
            // rather than removing only that page.
            delButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager == null ||
                            viewPager.getChildCount() <= 0) {
                        return;
                    }
                    int currPostion = toRealPosition(viewPager.getCurrentItem());
                    if (delListener != null) {
                        delListener.onDel(currPostion);
                    }
                    items.clear();
                    setBannerVisible(false);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (Resources.NotFoundException e) {
            BTLog.e("btime", "Can't find necessary layout elements for " + "TitleBar");
        }
    }

    /**
     * Pages already built are not touched here; only pages instantiated afterwards read
     * delVisible.
     */
    public void setDelBtnVisible(boolean isShow) {
        delVisible = isShow;
        if (delButton == null) {
            return;
        }
        delButton.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * A ViewStub can be inflated only once, so callers go through setDetailText, which checks
     * detailView first. Max lines is lifted so long descriptions are not cut off.
     */
    private void initDetailView() {
        detailView = detailStub.inflate();
        detailText = (TextView) detailView.findViewById(R.id.detail_tv);
        detailText.setMaxLines(Integer.MAX_VALUE);
    }

    /**
     * Switches only between VISIBLE and GONE, so hiding an INVISIBLE view leaves it INVISIBLE.
     */
    private void setDetailVisible(boolean visible) {
        if (detailView != null) {
            if (visible) {
                if (detailView.getVisibility() == INVISIBLE || detailView.getVisibility() == GONE) {
                    detailView.setVisibility(VISIBLE);
                }
            } else {
                if (detailView.getVisibility() == VISIBLE) {
                    detailView.setVisibility(GONE);
                }
            }
        }
    }
    public void setDetailPhotoVisible(boolean visible){
        if (detailPhoto != null) {
            if (visible) {
                if (detailPhoto.getVisibility() == INVISIBLE || detailPhoto.getVisibility() == GONE) {
                    detailPhoto.setVisibility(VISIBLE);
                }
            } else {
                if (detailPhoto.getVisibility() == VISIBLE) {
                    detailPhoto.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Shared helper for the search views; a null view is ignored, and hiding turns only a VISIBLE
     * view into GONE.
     */
    private void setViewVisible(View view, boolean visible){
        if (view == null) {
            return;
        }
        int visibility = view.getVisibility();
        if (visible) {
            if (visibility == GONE || visibility == INVISIBLE) {
                view.setVisibility(VISIBLE);
            }
        } else {
            if (visibility == VISIBLE) {
                view.setVisibility(GONE);
            }
        }
    }

    /**
     * The search bar and its surrounding container are shown and hidden together.
     */
    private void setSearchViewVisible(boolean visible){
        setViewVisible(searchLayout, visible);
        setViewVisible(searchView, visible);
    }

    public void setSearchViewBg(int bgColor) {
        if (searchLayout != null) {
            searchLayout.setBackgroundColor(bgColor);
        }
    }

    /**
     * Null or empty text hides the detail area instead of showing it blank; other text is trimmed
     * before display.
     */
    private void setDetailText(String detail){
        if (!TextUtils.isEmpty(detail)) {
            if (detailView == null) {
                initDetailView();
            }
            if (detailText != null) {
                detailText.setText(detail.trim());
            }
            setDetailVisible(true);
        }else {
            setDetailVisible(false);
        }
    }

    /**
     * pos counts only entries with a picture, as the pager does. Out-of-range positions, including -1 from an empty
     * banner, leave the current text in place.
     */
    private void showDetailAt(int pos){
        if (saleItem == null 
                || saleItem.getList() == null 
                || saleItem.getList().isEmpty()) {
            return;
        }
        
        // Entries without a picture are skipped so the count matches the pager. For [A(pic), B(no
        // pic), C(pic)] and pos 1, A brings pos to 0, B is skipped and C's description is shown.
        for (SaleItemData data : saleItem.getList()) {
            if (data == null || TextUtils.isEmpty(data.getPicture())) {
                continue;
            }
            // Post-decrement compares before subtracting, so the entry matching the incoming value
            // is the one shown.
            if (pos-- == 0) {
                setDetailText(data.getDes());
                return;
            }
        }
    }
    
    private void setBannerVisible(boolean visible) {
        if (bannerView != null) {
            if (visible) {
                if (bannerView.getVisibility() == INVISIBLE || bannerView.getVisibility() == GONE) {
                    bannerView.setVisibility(VISIBLE);
                }
            } else {
                if (bannerView.getVisibility() == VISIBLE) {
                    bannerView.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Returns -1 for an empty list. It wraps by the full item count, which includes the "more"
     * page when present; for non-looping pagers the index is already below that count and is
     * returned unchanged.
     */
    private int toRealPosition(int position) {
        if (items == null || items.isEmpty()) {
            return -1;
        }
        return position % items.size();
    }

    public void setOnBannerClickListener(OnBannerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSilenceListener(MallGoodVideoView.OnSilenceListener silenceListener) {
        this.silenceListener = silenceListener;
    }

    /**
     * Pauses whatever video exists on every message it receives; registered only while the view is
     * attached.
     */
    private BTMessageLooper.OnMessageListener messageListener = new BTMessageLooper.OnMessageListener() {

        @Override
        public void onMessage(Message message) {
            if (videoView != null) {
                videoView.pause();
            }
        }

    };

    /**
     * Rebuilds items from banner data, skipping empty pictures. A picture containing "http" is
     * used as a URL; anything else is parsed into file data. Ids count down from -100, e.g. -100,
     * -101, -102 for three pictures.
     */
    private void setBannerItems(List<BannerData> bannerList, float ratio) {
        this.ratio = ratio;
        List<Common.Item> items = new ArrayList<Common.Item>();
        if (bannerList != null) {
            ActiListItem.ItemPhoto imageItem = null;
            int index = -100;
            for (int i = 0; i < bannerList.size(); i++) {
                String imageData = bannerList.get(i).picture;
                if(TextUtils.isEmpty(imageData)) {
                    continue;
                }
                imageItem = new ActiListItem.ItemPhoto(0);
                imageItem.id = index;
                imageItem.tag = bannerList.get(i).tag;
                if (imageData.contains("http")) {
                    imageItem.url = imageData;
                } else {
                    imageItem.gsonData = imageData;
                    imageItem.fileData = FileDataUtils
                            .createFileData(imageData);
                }
                items.add(imageItem);
                index--;
            }
        }
        this.items = items;
    }
    /**
     * Builds picture items the same way, then, if a video is given, inserts it at index 0 with the
     * first picture as its preview. For images [a, b] and video v the result is [v(preview a), a,
     * b]. With no pictures the preview is null.
     */
    private void setPhotoItems(List<String> imageList, String video, float ratio) {
        this.ratio = ratio;
        List<Common.Item> items = new ArrayList<Common.Item>();
        ActiListItem.ItemPhoto firstItem = null;
        if (imageList != null) {
            int index = -100;
            for (int i = 0; i < imageList.size(); i++) {
                String imageData = imageList.get(i);
                if(TextUtils.isEmpty(imageData)) {
                    continue;
                }
                ActiListItem.ItemPhoto imageItem = new ActiListItem.ItemPhoto(0);
                imageItem.id = index;
                if (imageData.contains("http")) {
                    imageItem.url = imageData;
                } else {
                    imageItem.gsonData = imageData;
                    imageItem.fileData = FileDataUtils
                            .createFileData(imageData);
                }
                items.add(imageItem);
                if (firstItem == null) {
                    firstItem = imageItem;
                }
                index--;
            }
        }
        // hasVideo is rewritten on every call, so click and selection logic always matches the
        // current list.
        if (!TextUtils.isEmpty(video)) {
            hasVideo = true;
            ActiListItem.ItemPhoto item = new ActiListItem.ItemPhoto(2);
            if (video.contains("http")) {
                item.url = video;
            } else {
                item.gsonData = video;
                item.fileData = FileDataUtils.createFileData(video);
            }
            // the first picture serves as the video preview
            item.addOnItem = firstItem;
            items.add(0, item);
        } else {
            hasVideo = false;
        }
        this.items = items;
    }
    /**
     * A null bannerList keeps the previous items and only re-lays them out. The height comes from
     * the first picture's size: FileData width and height (e.g. 1080 * 500 / 750 = 720), else
     * dimensions parsed from the URL, else the ratio fallback.
     */
    public void updateCommunityList(List<BannerData> bannerList, float ratio) {
        if (bannerList != null) {
            setBannerItems(bannerList, ratio);
        }
        // A single item hides the indicator and turns looping off, because wrapping one page would
        // only show the same picture again.
        if (items != null && !items.isEmpty()) {
            if (items.size() == 1) {
                setIndicatorVisibility(false);
                loopEnabled = false;
            } else {
                setIndicatorVisibility(true);
            }

            ActiListItem.ItemPhoto itemPhoto = null;
            Common.Item item = items.get(0);
            if (item != null && item.type == 0) {
                itemPhoto = (ActiListItem.ItemPhoto) item;
            }
            if (itemPhoto != null) {
                if (itemPhoto.fileData != null) {
                    FileData fd = (FileData) itemPhoto.fileData;
                    int itemWidth = 0, itemHeight = 0;
                    if (fd.getWidth() != null) {
                        itemWidth = fd.getWidth().intValue();
                    }
                    if (fd.getHeight() != null) {
                        itemHeight = fd.getHeight().intValue();
                    }
                    if (itemWidth <= 0) {
                        bannerHeight = (int) (screenWidth / ratio);
                    } else {
                        bannerHeight = screenWidth * itemHeight / itemWidth;
                    }
                } else {
                    int[] widthHeight = BTUriUtils.parseWidthAndHeight(itemPhoto.url);
                    if (widthHeight == null || widthHeight.length < 2) {
                        bannerHeight = (int) (screenWidth / ratio);
                    } else {
                        // Height = screen width divided by the parsed aspect ratio, e.g. 1080 /
                        // (800 / 400) = 540.
                        bannerHeight = (int) (screenWidth / ((widthHeight[0] * 1f) / widthHeight[1]));
                    }
                }
            } else {
                if (bannerHeight <= 0) {
                    bannerHeight = (int) (screenWidth / ratio);
                }
            }
            if (viewPager == null) {
                return;
            }
            // The pager must sit in a FrameLayout, otherwise this cast fails.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bannerHeight);
            } else {
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                params.height = bannerHeight;
            }
            viewPager.setLayoutParams(params);

            // The first update attaches a new adapter. Later updates refresh it, and because
            // getItemPosition returns POSITION_NONE, every page is rebuilt.
            if (adapter == null) {
                adapter = new BannerPagerAdapter();
                viewPager.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            int position = 0;
            if (items.size() != 1 && loopEnabled) {
                // start in the middle of the looped range, aligned to the first item
                position = 25000 * 50 / 2;
                // For 3 items, 625000 % 3 = 1, so the pager starts at 624999, which wraps to index
                // 0.
                position = position - (position % items.size());
                viewPager.setCurrentItem(position);
                // Auto-scroll starts only when looping is active, at an interval of 3000.
                if (autoScrollEnabled) {
                    viewPager.setInterval(3000);
                    viewPager.startAutoScroll();
                }
            } else {
                viewPager.setCurrentItem(position);
            }
            viewPager.setOnPageChangeListener(this);
            // The 4dp gap between indicator dots is converted to pixels for this screen.
            int space = ScreenUtils.dp2px(getContext(), 4);
            if (indicator != null) {
                indicator.setPageCount(items.size(), R.drawable.indicator_pgnt_head_banner_focused, R.drawable.indicator_pgnt_head_banner_unfocused, space);
            }
            setBannerVisible(true);
        } else {
            // With nothing to show, the adapter is detached and nulled so that video and volume
            // calls become no-ops, and the banner is hidden.
            if (viewPager != null) {
                viewPager.setAdapter(null);
                adapter = null;
            }
            setBannerVisible(false);
        }
    }

    /**
     * Like updateCommunityList, but supports a leading video and the trailing "more" page. The
     * one-item check runs before the "more" page is added, so only real pages decide whether the
     * indicator is shown and whether looping is allowed.
     */
    public void updateList(List<String> imageList, String video, float ratio) {
        setPhotoItems(imageList, video, ratio);
        if (items != null && !items.isEmpty()) {
            if (items.size() == 1) {
                setIndicatorVisibility(false);
                loopEnabled = false;
            } else {
                setIndicatorVisibility(true);
            }
            if (mallDetailSupport) {
                items.add(new Common.Item(1));
            }
            ActiListItem.ItemPhoto itemPhoto = null;

            Common.Item item = items.get(0);
            if (item != null){
                if (item.type == 0 || item.type == 2) {
                    itemPhoto = (ActiListItem.ItemPhoto) item;
                }
            }
            if (itemPhoto != null) {
                // A video first page makes the banner square, with height equal to the screen
                // width.
                if (itemPhoto.type == 2) {
                    bannerHeight = screenWidth;
                }else if (itemPhoto.fileData != null) {
                    FileData fd = (FileData) itemPhoto.fileData;
                    int itemWidth = 0, itemHeight = 0;
                    if (fd.getWidth() != null) {
                        itemWidth = fd.getWidth().intValue();
                    }
                    if (fd.getHeight() != null) {
                        itemHeight = fd.getHeight().intValue();
                    }
                    if (itemWidth <= 0) {
                        bannerHeight = (int) (screenWidth / ratio);
                    } else {
                        bannerHeight = screenWidth * itemHeight / itemWidth;
                    }
                }
            }
            // Covers a first item with no size, or a width with no height, by falling back to the
            // ratio.
            if (bannerHeight <= 0) {
                bannerHeight = (int) (screenWidth / ratio);
            }
            if (viewPager == null) {
                return;
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bannerHeight);
            } else {
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                params.height = bannerHeight;
            }
            viewPager.setLayoutParams(params);

            if (adapter == null) {
                adapter = new BannerPagerAdapter();
                viewPager.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            int position = 0;
            // Detail mode always starts at page 0 without the looped middle offset, so the "more"
            // page stays right after the last real page.
            if (mallDetailSupport) {
                viewPager.setCurrentItem(position);
                showDetailAt(position);
            } else if (items.size() != 1 && loopEnabled) {
                // start in the middle of the looped range, aligned to the first item
                position = 25000 * 50 / 2;
                position = position - (position % items.size());
                viewPager.setCurrentItem(position);
                showDetailAt(toRealPosition(position));
                if (autoScrollEnabled) {
                    viewPager.setInterval(3000);
                    viewPager.startAutoScroll();
                }
            } else {
                viewPager.setCurrentItem(position);
                showDetailAt(position);
            }
            viewPager.setOnPageChangeListener(this);
            // Dot spacing comes from a dimension resource here, unlike the community banner's 4dp
            // gap.
            int space = getResources().getDimensionPixelSize(R.dimen.indicator_left_margin_small);
            if (indicator != null) {
                // The "more" page gets no dot, so its entry is left out of the count.
                indicator.setPageCount(mallDetailSupport ? items.size() - 1 : items.size(), R.drawable.indicator_dot_focused, R.drawable.indicator_dot_unfocused, space);
            }
            setBannerVisible(true);
        } else {
            if (viewPager != null) {
                viewPager.setAdapter(null);
                adapter = null;
            }
            setBannerVisible(false);
        }
    }
    /**
     * A null item or list leaves the banner unchanged. saleItem is stored before the rebuild so
     * that showDetailAt can read descriptions. Sale items never carry a video here.
     */
    public void update(SaleItem data, float ratio){
        if (data == null || data.getList() == null) {
            return;
        }
        List<String> imageList = extractPictures(data.getList());
        saleItem = data;
        this.updateList(imageList, null, ratio);
    }

    /**
     * An empty hint keeps whatever text the search bar already shows.
     */
    public void updateSearchHint(String searchHint) {
        if (searchIcon == null) {
            return;
        }

       if (!TextUtils.isEmpty(searchHint)) {
           searchIcon.setText(searchHint);
       }

    }
    /**
     * Returns null rather than an empty list when no entry has a picture; updateList then hides
     * the banner.
     */
    private List<String> extractPictures(List<SaleItemData> list){
        List<String> images = null;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                SaleItemData item = list.get(i);
                if (item == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(item.getPicture())) {
                    if (images == null) {
                        images = new ArrayList<String>();
                    }
                    images.add(item.getPicture());
                }
                
            }
        }
        return images;
    }
    
    /**
     * Reads the outer items, loopEnabled, bannerHeight and screenWidth directly, so those must be
     * set before notifyDataSetChanged or setAdapter.
     */
    class BannerPagerAdapter extends PagerAdapter{
        private FrameLayout previewLayout;

        private BannerPagerAdapter() {
        }

        /**
         * 25000 * 50 = 1,250,000 pages while looping; an empty list always reports 0, so nothing
         * is shown.
         */
        @Override
        public int getCount() {
            if (getSize() == 0) {
                return 0;
            }
            if(loopEnabled){
                return 25000 * 50;
            }else{
                return getSize();
            }
        }

        /**
         * Unlike the outer helper, this returns 0 on an empty list and wraps only while looping.
         */
        private int toRealPosition(int position) {
            if (getSize() == 0) {
                return 0;
            }
            if (loopEnabled) {
                return position % getSize();
            }else{
                return position;
            }
        }

        public Common.Item getItem(int position) {
            if (toRealPosition(position) < 0 || toRealPosition(position) >= getSize()) {
                return null;
            }
            return items.get(toRealPosition(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE makes ViewPager destroy and re-instantiate every page whenever
         * notifyDataSetChanged is called.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Removes a view only if its Integer tag still matches this position. A reused frame that
         * was retagged by a later instantiateItem is therefore kept.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if(object instanceof View) {
                View view = (View) object;
                Object tag = view.getTag();
                if(tag instanceof Integer && ((Integer) tag).intValue() == position) {
                    container.removeView(view);
                }
            }
        }

        /**
         * Returns null for positions outside items or for a null item, so no page is added there.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            if (toRealPosition(position) < 0 || toRealPosition(position) >= getSize()) {
                return null;
            }
            Common.Item item = items.get(toRealPosition(position));
            if (item == null) {
                return null;
            }
            // The video and its preview picture take the full banner size; the preview's fitType
            // of 2 matches the picture pages.
            if (item.type == 2) {
                ActiListItem.ItemPhoto photo = (ActiListItem.ItemPhoto) item;
                photo.displayWidth = screenWidth;
                photo.displayHeight = bannerHeight;
                if (photo.addOnItem != null) {
                    photo.addOnItem.fitType = 2;
                    photo.addOnItem.displayWidth = screenWidth;
                    photo.addOnItem.displayHeight = bannerHeight;
                }
                // With exactly two items, each looped video position gets its own frame. Otherwise
                // one frame is created once and reused at every video position.
                if (getSize() == 2 || previewLayout == null) {
                    previewLayout = new FrameLayout(getContext());
                    ViewGroup.LayoutParams fl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
                    previewLayout.setLayoutParams(fl);
                    // The video view is created only once. It is placed immediately only if this
                    // page is current; otherwise onPageScrolled moves it into the matching frame.
                    if (videoView == null) {
                        videoView = new MallGoodVideoView(getContext());
                        videoView.setSilenceListener(silenceListener);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
                        videoView.setLayoutParams(params);
                        videoView.setPreviewImage(photo.addOnItem);
                        videoView.autoPlay(photo.url);
                        if (position == viewPager.getCurrentItem()) {
                            previewLayout.addView(videoView);
                        }
                    }
                }
                view = previewLayout;
            }else if (item.type == 0) {
                ActiListItem.ItemPhoto photo = (ActiListItem.ItemPhoto) item;
                photo.fitType = 2;
                photo.displayWidth = screenWidth;
                photo.displayHeight = bannerHeight;

                // A closable picture page sized to the banner; the thumbnail is cleared before the
                // image loader fills it, so a reused page does not show an old picture.
                view = new CloseableBannerView(getContext());
                ((CloseableBannerView) view).layoutImage(screenWidth,  bannerHeight);
                view.setPadding(0, 0, 0, 0);
                ( (CloseableBannerView) view).setTagText(photo.tag);
                ((CloseableBannerView) view).setCloseable(delVisible);
                view.setTag(Long.valueOf(photo.id));
                ((CloseableBannerView) view).setThumb(null);
                BTImageLoader.loadItemPhotoImages(getContext(), Collections.singletonList(photo),  (CloseableBannerView) view);

                // Records the first picture ever built, which is exposed through getFirstImageUrl
                // and getFirstImageFile.
                if (firstImageUrl == null) {
                    firstImageUrl = photo.url;
                }
                if (firstImageFile == null) {
                    firstImageFile = photo.cachedFile;
                }
            } else {
                // Every other type, i.e. the appended "more" page. Its icon and title become the
                // ones that setMallDetailState animates, so they always point at the most recently
                // built page.
                view = LayoutInflater.from(context).inflate(R.layout.mall_banner_more_item, null);
                detailIcon = (ImageView) view.findViewById(R.id.icon);
                moreTitle = (AutoResizeTextView) view.findViewById(R.id.title);
            }
            // The Integer position tag is what destroyItem and onPageScrolled match on. The view
            // is detached from any old parent first, because addView fails on a view that still
            // has a parent.
            if (view != null) {
                view.setTag(position);
                ViewParent parent = view.getParent();
                if(parent != null) {
                    ((ViewGroup) parent).removeView(view);
                }
                container.addView(view);
            }
            return view;
        }
    }
    
    /**
     * onBannerClick reports the picture index with the video offset removed; onSlide fires when
     * the user releases on the last real page after dragging far enough into the "more" page.
     */
    public interface OnBannerClickListener{
        void onDetailPhoto();
        void onSearchClick();
        void onBannerClick(int position);
        void onSlide();
    }
    
    /**
     * Receives position % items.size(), so looped pages map back to indices in items.
     */
    public interface OnBannerSelectedListener{
        void onBannerSelected(int position);
    }
    
    /**
     * Receives the real position before the banner's items are cleared.
     */
    public interface OnBannerDelListener{
        void onDel(int position);
    }
    /**
     * The flag is read when updateList runs, so it must be set beforehand. The two animations
     * loaded here are required before setMallDetailState does anything.
     */
    public void setMallDetailSupport(boolean support){
        mallDetailSupport = support;
        if (mallDetailSupport) {
            detailAnimIn = AnimationUtils.loadAnimation(context, R.anim.mall_banner_detail_icon_roate);
            detailAnimOut = AnimationUtils.loadAnimation(context, R.anim.mall_banner_detail_icon_roate1);
        }
    }

    public void setSearchSupport(boolean support){
        setSearchViewVisible(support);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden indicator takes up no space.
     */
    public void setIndicatorVisibility(boolean visible) {
        if (indicatorLayout != null) {
            indicatorLayout.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private int getSize(){
        return items != null ? items.size() : 0;
    }
    /**
     * Stops auto-scroll, detaches the adapter and nulls the pager, so later calls that check for
     * the pager do nothing. It also releases the video and drops items.
     */
    public void onDestroy() {
        if (viewPager != null) {
            viewPager.stopAutoScroll();
            viewPager.setAdapter(null);
            viewPager = null;
        }
        if (videoView != null) {
            videoView.release();
        }
        if (items != null) {
            items.clear();
            items = null;
        }
        silenceListener = null;
    }


    /**
     * Disabling stops scrolling at once; enabling takes effect only at the next looped update or
     * at onResume.
     */
    public void setAutoScroll(boolean autoScroll){
        this.autoScrollEnabled = autoScroll;
        if(viewPager != null){
            if(!autoScroll){
                viewPager.stopAutoScroll();
            }
        }
    }

    /**
     * Auto-scroll is stopped only if it is running, and the video is paused with its state saved
     * for onResume.
     */
    public void onPause() {
        if(viewPager != null){
            if(autoScrollEnabled && viewPager.isAutoScroll()){
                viewPager.stopAutoScroll();
            }
        }
        pauseVideo(true);
    }

    /**
     * Acts only when a video page exists and the adapter is attached; checkSave also asks the
     * video view to save its state while paused.
     */
    public void pauseVideo(boolean checkSave) {
        if (hasVideo && adapter != null && videoView != null) {
            videoView.pause();
            if (checkSave) {
                videoView.onSaveStateWhenPause();
            }
        }
    }

    /**
     * Restarts auto-scroll whenever it is enabled, without checking loopEnabled, then asks the
     * video view to restore its paused state.
     */
    public void onResume() {
        if (viewPager != null) {
            if(autoScrollEnabled){
                viewPager.startAutoScroll();
            }
        }
        if (hasVideo && adapter != null && videoView != null) {
            videoView.onRestoreWhenResume();
        }

    }

    public void setVolume(int volume) {
        if (hasVideo && adapter != null && videoView != null) {
            videoView.setVolume(volume);
        }
    }

    /**
     * Set while dragging once the "more" page is more than 20% revealed, and consumed by onUp.
     */
    private boolean detailReached = false;
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // detailPosition is the last real page. With 3 pictures plus "more" (size 4), reaching
        // position 2 with offset 0.3, or position 3, sets expand; going back to offset 0.2 or less
        // on position 2 clears it.
        if (mallDetailSupport) {
            int detailPosition = getSize() - 2;
            if ((position == detailPosition && positionOffset > 0.2F)
                    || position == getSize() -1) {
                detailReached = true;
                setMallDetailState(true);
            }else if (position == detailPosition && positionOffset <= 0.2F){
                detailReached = false;
                setMallDetailState(false);
            }
        }
        if (items == null || adapter == null || videoView == null) {
            return;
        }
        // Only with exactly two items, where each looped video position has its own frame, is the
        // shared video view moved into whichever frame is scrolling in. For [video, pic], position
        // 5 wraps to the picture, so the video frame is at index 6.
        if (getSize() == 2) {
            int index = -1;
            if (items.get(adapter.toRealPosition(position)).type == 2) {
                index = position;
            } else if (position + 1 < adapter.getCount() && items.get(adapter.toRealPosition(position + 1)).type == 2) {
                index = position + 1;
            }
            if (index == -1) {
                return;
            }
            int childCount = viewPager.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View v = viewPager.getChildAt(i);
                if (v instanceof FrameLayout) {
                    if (v.getTag() == null) {
                        continue;
                    }
                    Object tag = v.getTag();
                    if (tag instanceof Integer && ((Integer) tag).intValue() == index) {
                        FrameLayout layout = (FrameLayout) v;
                        // An empty frame means the video is still parented elsewhere, so it is
                        // detached there first and added here.
                        if (layout.getChildCount() == 0) {
                            ViewParent parent = videoView.getParent();
                            if (parent instanceof ViewGroup) {
                                ((ViewGroup) parent).removeView(videoView);
                            }
                            layout.addView(videoView);
                        }
                    }
                }
            }
        }
    }

    private boolean mallDetailExpand = false;
    /**
     * The stored state stops repeated scroll callbacks from restarting the animation. Expanding
     * plays the rotate-in animation and swaps the title; collapsing plays the other animation and
     * restores the title.
     */
    private void setMallDetailState(boolean expand){
        if (detailIcon == null || moreTitle == null || detailAnimIn == null || detailAnimOut == null) {
            return;
        }
        if (expand) {
            if (mallDetailExpand) {
                return;
            }
            mallDetailExpand = true;
            detailIcon.clearAnimation();
            detailIcon.startAnimation(detailAnimIn);
            moreTitle.setText(R.string.str_mall_scroll_to_look_item_detail1);
        }else {
            if (!mallDetailExpand) {
                return;
            }
            mallDetailExpand = false;
            detailIcon.clearAnimation();
            detailIcon.startAnimation(detailAnimOut);
            moreTitle.setText(R.string.str_mall_scroll_to_look_item_detail);
        }
    }
    /**
     * The indicator, the description, and the listener notified at the end all use the wrapped
     * index. In detail mode, selecting the "more" page immediately scrolls back to the last real
     * page.
     */
    @Override
    public void onPageSelected(int position) {
        if (indicator != null) {
            indicator.setCurrentPage(toRealPosition(position));
        }
        showDetailAt(toRealPosition(position));
        if (viewPager != null && mallDetailSupport) {
            if (position == getSize() - 1) {
                if (getSize() - 2 >= 0) {
                    viewPager.setCurrentItem(getSize() - 2, true);
                }
            }
        }
        
        // Any page change pauses the video; the silence control is shown only when the newly
        // selected page is the video.
        if (hasVideo &&  adapter != null && videoView != null) {
            videoView.pause();
            if (silenceListener != null) {
                Common.Item item = adapter.getItem(position);
                if (item != null && item.type == 2) {
                    silenceListener.onShowSilence(false);
                } else {
                    silenceListener.onHideSilence();
                }
            }
        }
        if (selectedListener != null) {
            selectedListener.onBannerSelected(toRealPosition(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setIndicatorFocusResId(int focusResId, int defaultResId) {
        if (indicator != null) {
            indicator.setFocusResId(focusResId, defaultResId);
        }
    }

    public void stopViewpagerAutoScroll() {
        if (viewPager != null) {
            viewPager.stopAutoScroll();
        }
    }

    /**
     * getCount reads this flag, so it must be set before an update to affect paging.
     */
    public void setViewpagerLoop(boolean loop) {
        this.loopEnabled = loop;
    }

    /**
     * Called when the finger is lifted. If the detail threshold was passed, the title and icon are
     * reset and the pager settles on the last real page. onSlide fires only when the pager was
     * still on that page, not when it had already landed on "more".
     */
    @Override
    public void onUp() {
        if (viewPager == null) {
            return;
        }
        int currentItem = viewPager.getCurrentItem();
        int detailPosition = getSize() - 2;
        if (mallDetailSupport && detailReached) {
            detailReached = false;
            resetDetailState();
            if (currentItem == detailPosition) {
                viewPager.setCurrentItem(detailPosition, true);
                if (clickListener != null) {
                    clickListener.onSlide();
                }
            }else if (currentItem == getSize() -1){
                if (detailPosition >= 0) {
                    viewPager.setCurrentItem(detailPosition, true);
                }                
            }
        }
    }

    /**
     * Clears the icon animation without playing the collapse animation, and always restores the
     * default title.
     */
    private void  resetDetailState(){
        if (moreTitle == null || detailIcon == null) {
            return;
        }
        if (mallDetailExpand) {
            mallDetailExpand = false;
            detailIcon.clearAnimation();
        }
        moreTitle.setText(R.string.str_mall_scroll_to_look_item_detail);
    }

    /**
     * Wrapped index of the current page; -1 when there are no items and 0 once onDestroy has
     * nulled the pager.
     */
    public int getCurrentPostion(){
        if (viewPager != null) {
            return toRealPosition(viewPager.getCurrentItem());
        }
        return 0;
    }
}
