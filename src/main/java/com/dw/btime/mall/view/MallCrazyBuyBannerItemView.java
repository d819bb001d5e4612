/*
 * Shows an image banner that pages sideways, scrolls on its own and seems to loop without end,
 * reporting page changes and taps through listeners. setInfo stores the sale item and its file
 * list, then refreshBanner chooses whether to loop, sizes the pager from the first image's aspect
 * ratio, builds or refreshes the adapter and restores the saved page. The pager works in virtual
 * positions; the adapter, indicator and listeners map each one onto a real list index with
 * toRealPosition. The current virtual position is written back into the sale item's index, so a
 * later setInfo with the same item resumes there unless its sizeChanged flag is set.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.sale.SaleLayoutItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.IQbb6UrlListener;
import com.dw.btime.view.Indicator;

import java.util.List;

/**
 * 限时特卖Banner
 */
public class MallCrazyBuyBannerItemView extends FrameLayout  {
    /**
     * Each page is a new ImageView sized screenWidth by imageHeight, made when the pager asks for
     * it and removed again in destroyItem.
     */
    class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // With looping on, the pager reports MAX_LENGTH pages, so the user can swipe a long
            // way in either direction from the middle; otherwise it reports the real count.
            return loopEnabled ? MAX_LENGTH : getSize();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = null;

            // A position whose real index falls outside the list makes no page, and the method
            // returns null.
            if (toRealPosition(position) >= 0 && toRealPosition(position) < getSize()) {
                FileItem fi = fileItems.get(toRealPosition(position));
                if (fi != null) {
                    v = new ImageView(context);
                    ViewGroup.LayoutParams params = new ViewPager.LayoutParams();
                    params.height = imageHeight;
                    params.width = screenWidth;
                    v.setLayoutParams(params);

                    ((ImageView) v).setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The displayed size is stored on the file item, which is then handed to the
                    // image loader.
                    fi.displayWidth = screenWidth;
                    fi.displayHeight = imageHeight;
                }
                BTImageLoader.loadImage(context, fi, (ImageView) v);
            }
            if (v != null) {
                container.addView(v, 0);
            }
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null) {
                container.removeView((View) object);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, so a new file
            // list replaces all of the old images.
            return POSITION_NONE;
        }
    }

    /**
     * Virtual page count used while looping; refreshBanner starts near its middle, 625000.
     */
    public static final int MAX_LENGTH = 1250000;
    private Context context;
    private Indicator indicator;
    private AutoScrollViewPager viewPager;
    private View indicatorLayout;
    private BannerPagerAdapter adapter;
    private List<FileItem> fileItems;
    /**
     * Set in refreshBanner from the first image's aspect ratio and keeps its old value when that
     * image has no usable width.
     */
    private int imageHeight = 0;
    private int screenWidth = 0;
    /**
     * True only when there are two or more images; toRealPosition and getCount act on it.
     */
    private boolean loopEnabled = true;
    private IQbb6UrlListener urlListener;
    /**
     * Holds the data for the current banner, and its index and sizeChanged fields carry the saved
     * page between refreshes.
     */
    private SaleLayoutUIItem qbb6SaleItem;
    private OnBannerChangeListener bannerChangeListener;

    public void setOnBannerChangeListener(OnBannerChangeListener bannerChangeListener) {
        this.bannerChangeListener = bannerChangeListener;
    }

    public MallCrazyBuyBannerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        indicator = (Indicator) findViewById(R.id.indicator);
        indicatorLayout = findViewById(R.id.ll_indicator);
        viewPager = (AutoScrollViewPager) findViewById(R.id.viewpager);
        viewPager.setInterval(4000);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.setCurrentPage(toRealPosition(position));
                }
                // Saves the virtual position, not the real one, so refreshBanner can pass it
                // straight back to setCurrentItem.
                setCurrentIndex(position);
                if (bannerChangeListener != null && viewPager != null) {
                    int currItem = viewPager.getCurrentItem();
                    int postion = toRealPosition(currItem);
                    SaleLayoutUIItem saleItem = qbb6SaleItem;
                    if (saleItem != null) {
                        List<SaleLayoutItem> list = saleItem.layoutItems;
                        if (list != null && postion >= 0 && postion < list.size()) {
                            SaleLayoutItem item = list.get(postion);
                            if (item != null) {
                                // A null id or data source is reported as 0.
                                long id = item.getId() != null ? item.getId() : 0;
                                int dataSource = item.getDataSource() != null ? item.getDataSource()
                                        : 0;
                                bannerChangeListener.onSelected(postion, id, dataSource,
                                        item.getLogTrackInfo());
                            }
                        }
                    }
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tap reports whichever item is showing, found through the pager's current
                // virtual position.
                int currItem = viewPager.getCurrentItem();
                int postion = toRealPosition(currItem);
                SaleLayoutUIItem saleItem = qbb6SaleItem;
                if (saleItem != null) {
                    List<SaleLayoutItem> list = saleItem.layoutItems;
                    if (list != null && postion >= 0 && postion < list.size()) {
                        SaleLayoutItem item = list.get(postion);
                        if (item != null && urlListener != null) {
                            long id = item.getId() != null ? item.getId() : 0;
                            int dataSource = item.getDataSource() != null ? item.getDataSource()
                                    : 0;
                            urlListener.onQbb6Click(id, item.getUrl(), dataSource, item.getLogTrackInfo());
                        }
                    }
                }
            }
        });
    }

    public void setQbb6UrlListener(IQbb6UrlListener urlListener) {
        this.urlListener = urlListener;
    }

    private void setIndicatorVisibility(boolean visibility) {
        if (indicatorLayout != null) {
            indicatorLayout.setVisibility(visibility ? VISIBLE : GONE);
        }
    }

    /**
     * A null argument keeps the previous data but still runs a refresh with it.
     */
    public void setInfo(SaleLayoutUIItem list) {
        if (list != null) {
            qbb6SaleItem = list;
            fileItems = qbb6SaleItem.getAllFileList();
        }
        refreshBanner();
    }

    private void setCurrentIndex(int index) {
        if (qbb6SaleItem != null) {
            qbb6SaleItem.index = index;
        }
    }

    private void updateAdapter() {
        if (adapter == null) {
            adapter = new BannerPagerAdapter();
            viewPager.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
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


    private void refreshBanner() {
        if (fileItems != null) {
            // With zero or one image there is nothing to page through, so looping is turned off
            // and the indicator is hidden.
            if (fileItems.size() <= 1) {
                setIndicatorVisibility(false);
                loopEnabled = false;
            } else {
                setIndicatorVisibility(true);
                loopEnabled = true;
            }
            if (!fileItems.isEmpty()) {
                FileItem fi = fileItems.get(0);
                if (fi != null) {
                    if (fi.fileData == null) {
                        fi.fileData = FileDataUtils.createFileData(fi.gsonData);
                    }
                    if (fi.fileData != null) {
                        FileData data = (FileData) fi.fileData;
                        int width = data.getWidth() != null ? data.getWidth() : 0;
                        int height = data.getHeight() != null ? data.getHeight() : 0;
                        try {
                            // Multiplying before dividing keeps integer precision: a 750x300 image
                            // on a 1080-pixel screen gives 300 * 1080 / 750 = 432. A width of 0
                            // throws ArithmeticException, which is caught, leaving imageHeight
                            // unchanged.
                            imageHeight = height * screenWidth / width;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else {
                loopEnabled = false;
            }

            if (viewPager == null) {
                return;
            }
            int curIndex = -1;
            boolean sizeChanged = false;
            if (qbb6SaleItem != null) {
                curIndex = qbb6SaleItem.index;
                sizeChanged = qbb6SaleItem.sizeChanged;
            }
            if (indicator != null) {
                int margin = getResources().getDimensionPixelSize(R.dimen.indicator_left_margin_small);
                indicator.setPageCount(fileItems.size(), R.drawable.indicator_mall_banner_focused, R.drawable.
                        indicator_mall_banner_unfocused, margin);
                // The indicator is restored from the saved page only when the item count has not
                // changed.
                if (!sizeChanged && curIndex != -1) {
                    indicator.setCurrentPage(toRealPosition(curIndex));
                }
            }
            LayoutParams vpl = (LayoutParams) viewPager.getLayoutParams();
            if (vpl == null) {
                vpl = new LayoutParams(LayoutParams.MATCH_PARENT, imageHeight);
            } else {
                vpl.width = LayoutParams.MATCH_PARENT;
                vpl.height = imageHeight;
            }
            viewPager.setLayoutParams(vpl);
            updateAdapter();

            // For 3 items, startIndex is 625000 - 625000 % 3 = 624999, and 624999 % 3 = 0, so the
            // banner opens on the first image.
            if (fileItems.size() > 1 && loopEnabled) {
                // start in the middle of the looping range, aligned to the first item
                int startIndex = MAX_LENGTH / 2 - MAX_LENGTH / 2 % fileItems.size();
                int currentIndex;
                // A saved index is reused only if one exists and the list size has not changed;
                // otherwise paging restarts from startIndex.
                if (curIndex == -1 || sizeChanged) {
                    currentIndex = startIndex;
                } else {
                    currentIndex = curIndex;
                }

                viewPager.setCurrentItem(currentIndex, false);
                setCurrentIndex(currentIndex);
                viewPager.startAutoScroll();
            } else {
                // Auto-scroll is stopped so a single image or a non-looping list does not move on
                // its own.
                viewPager.stopAutoScroll();
                int currentIndex;

                if (curIndex == -1 || sizeChanged) {
                    currentIndex = 0;
                } else {
                    currentIndex = curIndex;
                }
                viewPager.setCurrentItem(currentIndex, false);
                setCurrentIndex(currentIndex);
            }
            setVisibility(VISIBLE);

        } else {
            // With no file list the adapter is detached and cleared, so the next refresh creates a
            // new one.
            if (viewPager != null) {
                viewPager.stopAutoScroll();
                viewPager.setAdapter(null);
                adapter = null;
            }
            setVisibility(GONE);
        }
    }

    private int getSize() {
        return fileItems != null ? fileItems.size() : 0;
    }

    /**
     * Maps a virtual position to a list index by remainder when looping: position 625001 with 3
     * items gives 2. With an empty list the remainder throws ArithmeticException, which is caught,
     * and 0 is returned.
     */
    private int toRealPosition(int position) {
        int realPosition = 0;
        try {
            if (loopEnabled) {
                realPosition = (int) (position % getSize());
            } else {
                realPosition = position;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return realPosition;
    }



    /**
     * Told the real position, id, data source and log info of the item whose page has just been
     * selected.
     */
    public interface OnBannerChangeListener {
        void onSelected(int position, long id, int dataSource, String logTrack);
    }

}
