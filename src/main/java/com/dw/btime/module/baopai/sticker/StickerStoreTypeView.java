/*
 * Shows one sticker series as a title, a ViewPager of grid pages four columns wide and three rows
 * high, and a row of page dots underneath. setInfo loads the series' stickers through BPMgr, sizes
 * the pager to the rows it needs, passes the list to the inner adapter and rebuilds one dot per
 * page, while page selection keeps the dots in step. The adapter caches grid pages and cell views
 * and reuses them across calls. Cell clicks come back to this view, which logs them and forwards
 * them to a listener. The page made primary is stored as the pager's tag, so logView can later log
 * the cells that are showing.
 */
package com.dw.btime.module.baopai.sticker;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.dto.authoring.api.AuthoringSticker;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.btime.module.baopai.photoeffect.PhotoEffectActivity;
import com.dw.btime.module.tracklog.TrackLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StickerStoreTypeView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private TextView titleView;
    private ViewPager viewPager;
    private LinearLayout indicatorContainer;
    private List<ImageView> indicators;
    private StickerPagerAdapter adapter;

    /**
     * Static, so every instance shares these values; columnCount times rowCount gives 12 cells per
     * page, and both setInfo and the adapter use that product for paging and sizing.
     */
    private static int columnCount = 4;
    private static int rowCount = 3;
    private OnStickerItemClickListener itemClickListener;
    /**
     * Read only when view events are logged, where it is sent as the "isall" value.
     */
    private long cid;

    public StickerStoreTypeView(Context context) {
        this(context, null);
    }

    public StickerStoreTypeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerStoreTypeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Inflates with attachToRoot true, so the layout's children become children of this
     * LinearLayout; the findViewById lookups below depend on that.
     */
    public void init(Context ctx) {
        this.context = ctx;
        LayoutInflater.from(context).inflate(R.layout.sticker_library_item_view, this, true);
        LayoutParams layoutParams = new LayoutParams
                (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = ScreenUtils.dp2px(ctx, 4.0F);
        setLayoutParams(layoutParams);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        titleView = (TextView) findViewById(R.id.title);
        viewPager = (ViewPager) findViewById(R.id.sticker_view_pager);
        indicatorContainer = (LinearLayout) findViewById(R.id.indicator_container);
        indicators = new ArrayList<>();
        // Only onPageSelected does work here, so the highlighted dot follows every swipe or
        // programmatic page change.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setIndicatorState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setOnStickerItemClickListener(OnStickerItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public void setSeriesTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * A null series does nothing. If the series has no stickers, the method returns after setting
     * the title, and the pager and dots of any earlier series stay as they were.
     */
    public void setInfo(StickerSeriesItem stickerSeriesItem) {
        if (stickerSeriesItem != null) {
            setSeriesTitle(stickerSeriesItem.title);
            List<AuthoringSticker> stickers = BPMgr.getInstance()
                    .getStickerWithSsid(stickerSeriesItem.ssid);
            if (stickers == null || stickers.isEmpty()) {
                return;
            }

            // Rounds the page count up: 13 stickers give 13 % 12 = 1, so 13 / 12 + 1 = 2 pages,
            // while 24 stickers give exactly 2 pages.
            int size = columnCount * rowCount;
            int pageTotal;
            if (stickers.size() % size > 0) {
                pageTotal = stickers.size() / size + 1;
            } else {
                pageTotal = stickers.size() / size;
            }
            ViewGroup.LayoutParams viewPagerParams = viewPager.getLayoutParams();
            if (viewPagerParams == null) {
                viewPagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            // The height of one grid row in pixels: the item mask dimension plus 10dp counted
            // twice.
            int gridItemSize = getContext().getResources().getDimensionPixelOffset(R.dimen.sticker_store_item_width_height_mask)
                    + ScreenUtils.dp2px(getContext(), 10.0F) * 2;
            // With a single page, the pager is only as tall as the rows it fills, (size - 1) / 4 +
            // 1. For example, 5 stickers give 4 / 4 + 1 = 2 rows and 12 stickers give 3 rows. With
            // more pages it always gets three rows, so it keeps one height while swiping.
            if (pageTotal <= 1) {
                viewPagerParams.height = gridItemSize * ((stickers.size() - 1) / (columnCount) + 1);
            } else {
                viewPagerParams.height = gridItemSize * rowCount;
            }
            viewPager.setLayoutParams(viewPagerParams);
            // The first call creates the adapter. Later calls swap in the new stickers and jump
            // back to page 0 without animation, and because getItemPosition returns POSITION_NONE
            // every page is rebuilt.
            if (adapter == null) {
                adapter = new StickerPagerAdapter(stickers);
                viewPager.setAdapter(adapter);
            } else {
                adapter.setItems(stickers);
                adapter.notifyDataSetChanged();
                viewPager.setCurrentItem(0, false);
            }
            // These params are reused across calls, so the width is reset to 0 and then summed as
            // each dot adds its width plus both side margins.
            ViewGroup.LayoutParams layoutParams = indicatorContainer.getLayoutParams();
            layoutParams.width = 0;
            // drop the indicators of a previously shown series
            indicatorContainer.removeAllViews();
            indicators.clear();
            for (int i = 0; i < pageTotal; i++) {
                ImageView imageView = new ImageView(context);
                if (i == 0) {
                    imageView.setImageResource(R.drawable.sticker_library_type_indicator_focus);
                } else {
                    imageView.setImageResource(R.drawable.sticker_library_type_indicator_normal);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        context.getResources().getDimensionPixelOffset(R.dimen.sticker_library_grid_view_item_indicator_width),
                        context.getResources().getDimensionPixelOffset(R.dimen.sticker_library_grid_view_item_indicator_height)
                );
                params.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.sticker_library_grid_view_item_indicator_margin_left);
                // Both side margins use the same dimension, which is why the width sum below adds
                // it twice.
                params.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.sticker_library_grid_view_item_indicator_margin_left);
                imageView.setLayoutParams(params);
                layoutParams.width += context.getResources().getDimensionPixelOffset(R.dimen.sticker_library_grid_view_item_indicator_width)
                        + context.getResources().getDimensionPixelOffset(R.dimen.sticker_library_grid_view_item_indicator_margin_left)
                        + context.getResources().getDimensionPixelOffset(R.dimen.sticker_library_grid_view_item_indicator_margin_left);
                indicatorContainer.addView(imageView);
                indicators.add(imageView);
            }
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.sticker_library_grid_view_item_indicator_height);
            indicatorContainer.setLayoutParams(layoutParams);
            // Matches the pager's reset to page 0, so the first dot is highlighted even when an
            // earlier series had another page selected.
            setIndicatorState(0);
            // One page needs no dots, so the container is hidden. It is shown again for a later
            // series that has several pages.
            if (pageTotal <= 1) {
                ViewUtils.setViewGone(indicatorContainer);
            } else {
                ViewUtils.setViewVisible(indicatorContainer);
            }
        }
    }

    /**
     * Highlights only the dot at position and resets all the others. A position with no dot leaves
     * every dot in the normal state.
     */
    private void setIndicatorState(int position) {
        if (indicators != null) {
            for (int i = 0; i < indicators.size(); i++) {
                if (i == position) {
                    if (indicators.get(i) != null) {
                        indicators.get(i).setImageResource(R.drawable.sticker_library_type_indicator_focus);
                    }
                } else {
                    if (indicators.get(i) != null) {
                        indicators.get(i).setImageResource(R.drawable.sticker_library_type_indicator_normal);
                    }
                }
            }
        }
    }

    /**
     * Only cells tagged with a StickerItem react. Blank filler cells carry a null tag and no
     * listener. The click is logged before the listener is told, and without TrackLog.Instance it
     * is still forwarded.
     */
    @Override
    public void onClick(View v) {
        if (v != null && v instanceof StickerStoreItemView) {
            Object o = v.getTag();
            if (o != null && o instanceof StickerItem) {
                if(TrackLog.Instance != null) {
                    TrackLog.Instance.pushTask("TimelineV3", "Sticker_Store", "Click_PicEdit", ((StickerItem)o).logTrackInfo, PhotoEffectActivity.buildFromLog());
                }
                if (itemClickListener != null) {
                    itemClickListener.onStickerItemClick((StickerStoreItemView) v, (StickerItem) o);
                }
            }
        }
    }





    /**
     * pages caches grid layouts by page index. itemViews caches cell views by the sticker's
     * overall index across all pages, so the same slot is reused each time that position is shown.
     */
    class StickerPagerAdapter extends PagerAdapter {

        private List<GridLayout> pages;
        private int pageCount;
        private List<StickerItem> items;
        private List<StickerStoreItemView> itemViews;

        StickerPagerAdapter(List<AuthoringSticker> stickers) {
            this.pages = new ArrayList<>();
            this.itemViews = new ArrayList<>();
            setItems(stickers);
        }

        /**
         * Rebuilds items on every call and works out the same rounded-up page count as setInfo. A
         * null or empty list gives zero pages and no items.
         */
        public void setItems(List<AuthoringSticker> stickers) {
            this.items = new ArrayList<>();
            if (stickers != null && !stickers.isEmpty()) {
                int total = stickers.size();
                int size = columnCount * rowCount;
                if (total % size > 0) {
                    pageCount = total / size + 1;
                } else {
                    pageCount = total / size;
                }
            } else {
                pageCount = 0;
            }
            if (stickers != null) {
                for (AuthoringSticker sticker : stickers) {
                    items.add(new StickerItem(0, sticker));
                }
            }


        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridLayout root;
            if (pages != null && !pages.isEmpty() && position < pages.size()) {
                root = pages.get(position);
                if (root.getParent() != null) {
                    ViewParent viewParent = root.getParent();
                    if (viewParent instanceof ViewGroup) {
                        ((ViewGroup) viewParent).removeView(root);
                    }
                }
                root.removeAllViews();
            } else {
                root = new GridLayout(getContext());
                root.setColumnCount(columnCount);
                root.setRowCount(rowCount);
                if (pages == null) {
                    pages = new ArrayList<>();
                }
                pages.add(root);
            }
            root.setUseDefaultMargins(false);
            root.setOrientation(GridLayout.HORIZONTAL);
            fillPage(root, position);
            container.addView(root);
            return root;
        }

        /**
         * fixSize is the overall index of the page's first sticker, so the cell at row i, column j
         * shows sticker i * 4 + j + fixSize. For example, page 1, row 0, column 2 shows sticker
         * 14.
         */
        private void fillPage(GridLayout root, int position) {
            if (items == null || root == null) {
                return;
            }
            int currentPage = position;
            boolean hasMoreItems = true;
            int fixSize = currentPage * (columnCount * rowCount);
            for (int i = 0; i < rowCount; i++) {
                if (!hasMoreItems) {
                    break;
                }
                for (int j = 0; j < columnCount; j++) {
                    int currentPosition = i * columnCount + j + fixSize;
                    if (currentPosition < items.size()) {
                        StickerItem item = items.get(currentPosition);
                        if(itemViews == null) {
                            itemViews = new ArrayList<>();
                        }
                        StickerStoreItemView view;
                        // A cached cell is detached from its previous grid before reuse, since
                        // adding a view that already has a parent throws IllegalStateException.
                        if(itemViews.isEmpty() || currentPosition >= itemViews.size()) {
                            view = (StickerStoreItemView) LayoutInflater.from(getContext()).inflate(R.layout.sticker_store_item_view, null);
                            itemViews.add(view);
                        } else {
                            view = itemViews.get(currentPosition);
                            if(view.getParent() != null) {
                                ViewParent viewParent = view.getParent();
                                if(viewParent instanceof ViewGroup) {
                                    ((ViewGroup)viewParent).removeView(view);
                                }
                            }
                        }
                        // Row weight 0 and column weight 1.0 spread the cells evenly across the
                        // width while each row keeps its own height.
                        GridLayout.Spec rowSpec = GridLayout.spec(i, 1, 0);
                        GridLayout.Spec colSpec = GridLayout.spec(j, 1, 1.0f);
                        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, colSpec);
                        layoutParams.topMargin = ScreenUtils.dp2px(getContext(), 10.0F);
                        layoutParams.bottomMargin = ScreenUtils.dp2px(getContext(), 5.0F);
                        view.setLayoutParams(layoutParams);
                        view.setInfo(item);
                        view.setTag(item);
                        view.setOnClickListener(StickerStoreTypeView.this);
                        root.addView(view);
                    } else {
                        // fill the rest of the row with empty cells
                        hasMoreItems = false;
                        // Worked case: with 14 stickers, page 1 fills columns 0 and 1 of row 0,
                        // then puts blank cells in columns 2 and 3. Clearing hasMoreItems then
                        // stops the outer loop, so rows 1 and 2 stay empty, and the blank cells
                        // keep the filled ones at a quarter of the width.
                        for (int k = j; k < columnCount; k++) {
                            int index = i * columnCount + k;
                            StickerStoreItemView view;
                            // Blank cells use the same overall index slots as real cells, so a
                            // slot can hold a filler now and a sticker later. Unlike real cells,
                            // they get no top or bottom margins.
                            if(itemViews == null || itemViews.isEmpty() || index + fixSize >= itemViews.size()) {
                                view = (StickerStoreItemView) LayoutInflater.from(getContext()).inflate(R.layout.sticker_store_item_view, null);
                                itemViews.add(view);
                            } else {
                                view = itemViews.get(index + fixSize);
                                if(view.getParent() != null) {
                                    ViewParent viewParent = view.getParent();
                                    if(viewParent instanceof ViewGroup) {
                                        ((ViewGroup)viewParent).removeView(view);
                                    }
                                }
                            }
                            GridLayout.Spec rowSpec = GridLayout.spec(i, 1, 0);
                            GridLayout.Spec colSpec = GridLayout.spec(k, 1, 1.0f);
                            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, colSpec);
                            view.setLayoutParams(layoutParams);
                            // Clearing the info, the tag and the listener keeps blank cells out of
                            // both click handling and view logging.
                            view.setInfo(null);
                            view.setTag(null);
                            view.setOnClickListener(null);
                            root.addView(view);
                        }
                        break;
                    }
                }
            }
        }

        /**
         * The grid leaves the pager but stays in pages, ready for instantiateItem to reuse.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        /**
         * Each call logs a view event for every sticker cell on the page it is given, and stores
         * the page as the pager's tag for logView.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (object != null && object instanceof GridLayout) {
                logGridItems((GridLayout) object);
            }
            if(viewPager != null) {
                viewPager.setTag(object);
            }
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged drop and re-create every page, which is how
         * setItems reaches grids that are already showing.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Each page object is its grid layout itself, so plain identity matches a view to its
         * page.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public interface OnStickerItemClickListener {
        void onStickerItemClick(StickerStoreItemView stickerStoreItemView, StickerItem stickerItem);
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    /**
     * Logs the cells of the page last made primary again, found through the pager's tag. Nothing
     * is logged before any page has been made primary.
     */
    public void logView() {
        if(viewPager != null) {
            Object object = viewPager.getTag();
            if(object != null && object instanceof GridLayout) {
                logGridItems((GridLayout) object);
            }
        }
    }

    /**
     * Only cells tagged with a StickerItem are logged, so blank filler cells are skipped.
     */
    private void logGridItems(GridLayout root) {
        if(root == null)
            return;
        int count = root.getChildCount();
        for(int i = 0; i < count; i++) {
            View view = root.getChildAt(i);
            if(view instanceof StickerStoreItemView) {
                Object object = view.getTag();
                if(object != null && object instanceof StickerItem) {
                    logItemView(((StickerItem) object).logTrackInfo);
                }
            }
        }
    }

    /**
     * Starts from the map that buildFromLog returns, adds the cid under "isall", and pushes a view
     * event. Nothing is sent when TrackLog.Instance is null.
     */
    private void logItemView(String logTrackInfo) {
        if(TrackLog.Instance != null) {
            HashMap<String, String> extTrackMap;
            extTrackMap = PhotoEffectActivity.buildFromLog();
            extTrackMap.put("isall", String.valueOf(cid));
            TrackLog.Instance.pushTask("TimelineV3", "Sticker_Store", "View_PicEdit", logTrackInfo, extTrackMap);
        }
    }
}
