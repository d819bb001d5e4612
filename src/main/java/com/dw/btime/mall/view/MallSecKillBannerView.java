/*
 * Shows a paging image banner for a SaleLayoutUIItem, auto-scrolling when there is more than one
 * image. With more than one image the adapter reports MAX_LENGTH virtual pages and maps each to a
 * real image by modulo, so swiping never reaches an end. With one image or none it reports the
 * real count. The selected virtual position is stored in the layout item's index, and the next
 * setInfo restores it unless the item's sizeChanged flag asks for the default start. Page height
 * follows the first image's aspect ratio at full screen width.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.IQbb6UrlListener;
import com.dw.btime.view.Indicator;

import java.util.List;

public class MallSecKillBannerView extends FrameLayout {
    private List<FileItem> fileItems;
    private AutoScrollViewPager viewPager;
    private Indicator indicator;
    /**
     * Virtual page count used only in infinite mode; large enough that the user cannot swipe to
     * either end in practice.
     */
    public static final int MAX_LENGTH = 1250000;
    private BannerAdapter adapter;
    private Context context;
    /**
     * Shared by the pager's layout params and every page view; kept from the previous call when
     * the first image has no usable width.
     */
    private int pageHeight = 0;
    private int pageWidth = 0;
    /**
     * True only when there are at least two images; it switches getCount and toRealPosition
     * between virtual and real positions.
     */
    private boolean infinite = true;
    private SaleLayoutUIItem saleLayoutItem;
    private IQbb6UrlListener qbb6UrlListener;

    public MallSecKillBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        pageWidth = displayMetrics.widthPixels;

        indicator = (Indicator) findViewById(R.id.indicator);
        viewPager = (AutoScrollViewPager) findViewById(R.id.viewpager);
        viewPager.setInterval(4000);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                if (indicator != null) {
                    // The indicator shows the real image, while the layout item keeps the virtual
                    // position so it can be restored.
                    indicator.setCurrentPage(toRealPosition(i));
                }
                setCurrentIndex(i);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public void setQbb6UrlListener(IQbb6UrlListener listener){
        qbb6UrlListener = listener;
    }

    private void setIndicatorVisibility(boolean visible) {
        if (indicator != null) {
            indicator.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A null item keeps the previous data but still refreshes the view.
     */
    public void setInfo(SaleLayoutUIItem item) {
        if (item != null) {
            saleLayoutItem = item;
            fileItems = item.getAllFileList();
        }
        updateView();
    }

    private void setCurrentIndex(int index){
        if(saleLayoutItem != null){
            saleLayoutItem.index = index;
        }
    }

    /**
     * The first call creates and attaches the adapter; later calls rely on getItemPosition
     * returning POSITION_NONE so every page is rebuilt.
     */
    private void updateAdapter() {
        if (null == this.adapter) {
            this.adapter = new BannerAdapter();
            this.viewPager.setAdapter(this.adapter);
        } else {
            this.adapter.notifyDataSetChanged();
        }
    }

    public void startAutoScroll() {
        if (viewPager != null) {
            viewPager.startAutoScroll();
        }
    }

    public void stopAutoScroll() {
        if (viewPager != null) {
            viewPager.stopAutoScroll();
        }
    }

    private void updateView() {
        int currentItem = -1;
        boolean sizeChanged = false;

        // No list at all hides the banner and detaches the adapter, which drops the page views.
        if (fileItems == null) {
            if (viewPager != null) {
                viewPager.stopAutoScroll();
                viewPager.setAdapter(null);
            }
            setVisibility(GONE);
            return;
        }
        if (fileItems.size() <= 1) {
            setIndicatorVisibility(false);
            infinite = false;
        } else {
            setIndicatorVisibility(true);
            infinite = true;
        }

        if (!fileItems.isEmpty()) {
            FileItem fileItem = fileItems.get(0);
            if(fileItem != null){
                if (fileItem.fileData == null) {
                    // The parsed FileData is cached on the item, so later calls skip parsing.
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
                if (fileItem.fileData != null) {
                    FileData fileData = (FileData) fileItem.fileData;
                    int originWidth = 0;
                    int originHeight = 0;
                    if (fileData.getWidth() != null) {
                        originWidth = fileData.getWidth();
                    }
                    if (fileData.getHeight() != null) {
                        originHeight = fileData.getHeight();
                    }
                    try {
                        // Integer math, multiplying before dividing: a 750x300 image on a 1080 px
                        // screen gives 300 * 1080 / 750 = 432. A width of 0 throws
                        // ArithmeticException, which is caught, leaving pageHeight unchanged.
                        pageHeight = originHeight * pageWidth / originWidth;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }else{
            infinite = false;
        }

        if (this.viewPager == null) {
            return;
        }
        if(saleLayoutItem != null){
            currentItem = saleLayoutItem.index;
            sizeChanged = saleLayoutItem.sizeChanged;
        }
        if (indicator != null) {
            int padding = getResources().getDimensionPixelSize(R.dimen.indicator_left_margin_small);
            indicator.setPageCount(fileItems.size(), R.drawable.indicator_mall_banner_focused, R.drawable.indicator_mall_banner_unfocused, padding);
            // A stored position is reused only when the list size is unchanged; otherwise the
            // indicator keeps the page setPageCount gave it.
            if (!sizeChanged && currentItem != -1) {
                indicator.setCurrentPage(toRealPosition(currentItem));
            }
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pageHeight);
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = pageHeight;
        }
        viewPager.setLayoutParams(lp);
        // The adapter must be set or refreshed before setCurrentItem so the pager knows the new
        // page count.
        updateAdapter();
        if (fileItems.size() > 1 && infinite) {
            // start in the middle of the virtual range, aligned to the first item
            int defaultIndex = MAX_LENGTH / 2 - ((MAX_LENGTH / 2) % fileItems.size());
            // With 3 images: 625000 % 3 = 1, so the default is 624999, whose real position is
            // 624999 % 3 = 0, the first image.
            viewPager.setCurrentItem((currentItem == -1 || sizeChanged) ? defaultIndex : currentItem, false);
            setCurrentIndex((currentItem == -1 || sizeChanged) ? defaultIndex : currentItem);
            viewPager.startAutoScroll();
        } else {
            viewPager.stopAutoScroll();
            // Non-infinite mode starts at page 0 unless a stored position is still valid.
            viewPager.setCurrentItem((currentItem == -1 || sizeChanged) ? 0 : currentItem, false);
            setCurrentIndex((currentItem == -1 || sizeChanged) ? 0 : currentItem);
        }
        setVisibility(VISIBLE);
    }

    private int getSize() {
        int size = fileItems != null
                ? fileItems.size() : 0;
        return size;
    }

    /**
     * Example with 3 images: virtual 625003 gives 625003 % 3 = 1. If the list is empty while
     * infinite, the modulo throws, and the catch makes the result 0.
     */
    private int toRealPosition(int position) {
        try{
            int realPosition = position;
            if (infinite) {
                realPosition = position % getSize();
            }
            return realPosition;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns false so touches are not consumed and the pager's swipe handling still gets them.
     */
    class EmptyTouchListener implements OnTouchListener {
        public EmptyTouchListener(int position) {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    }

    class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // In infinite mode the count does not depend on the list size; every virtual position
            // maps onto a real image.
            return infinite ? MAX_LENGTH : getSize();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = null;
            // Positions that do not map to a real image produce no page view.
            if (toRealPosition(position) >= 0 && toRealPosition(position) < getSize()) {
                FileItem fileItem = fileItems.get(toRealPosition(position));
                if (fileItem != null) {
                    ImageView imageView = new ImageView(context);
                    view = imageView;
                    view.setOnTouchListener(new EmptyTouchListener(position));
                    ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
                    lp.height = pageHeight;
                    lp.width = pageWidth;
                    view.setLayoutParams(lp);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The tag holds the real image index, not the virtual pager position.
                    view.setTag(toRealPosition(position));

                }
                BTImageLoader.loadImage(getContext(), fileItem, (ImageView) view);
            }

            if (view != null) {
                // Added at index 0 of the container; the pager places pages by position, not by
                // child order.
                container.addView(view, 0);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            if (view != null) {
                container.removeView((View) view);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
