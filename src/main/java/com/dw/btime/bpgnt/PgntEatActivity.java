/*
 * Shows a three-column grid of food categories and opens a tag list for the tapped one. The list
 * comes from the shared TreasuryMgr cache and is refreshed through a network request whose
 * completion message reloads the cache into the grid. Scroll callbacks drive view logging: the
 * first callback after creation or resume logs every visible cell, and later callbacks log only
 * the cell newly revealed at the top or bottom edge, depending on scroll direction.
 */
package com.dw.btime.bpgnt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.library.Category;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.treasury.search.SearchContainerActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtBottomLineHelper;
import com.dw.btime.util.DateUtils;
import com.dw.btime.view.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PgntEatActivity extends BaseActivity implements AbsListView.OnScrollListener {
    /**
     * Cached screen width in pixels; grid cells are sized from it once in onCreate.
     */
    private int screenWidth;
    private int cellWidth;
    private int cellHeight;
    private View emptyView;
    private View progressView;
    private GridView gridView;
    private CategoryAdapter adapter;
    private List<PgntEatActivity.CategoryItem> items = null;

    /**
     * When true, the next scroll callback logs every visible cell instead of only the newly
     * revealed one; onResume sets it again.
     */
    private boolean firstScrollPending = true;
    /**
     * Scroll state from the previous callback, used to tell the direction of travel and which edge
     * cell has just appeared.
     */
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    private int lastListTop = 0;
    private boolean scrollingDown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pgnt_eat);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // Each cell takes a third of the screen width and is square, so a 1080 px wide screen
        // gives 360 x 360 px cells that the adapter applies as fixed layout params.
        cellWidth = screenWidth / 3;
        cellHeight = cellWidth;

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_pgnt_can_eat);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishPage();
            }
        });
        BtBottomLineHelper.initTitleBarBottomLineVisible(titleBar.getBtLine());
        titleBar.setBtLineVisible(true);
        titleBar.addRightTool(15);
        titleBar.setOnSearchListener(new TitleBar.OnSearchListener() {
            @Override
            public void onSearch(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("From", "food");
                Flurry.logEvent("Open Library Search", map);
                AliAnalytics.logParentingV3(getPageName(), "Open_Search", null);

                Intent searchIntent = SearchContainerActivity.buildIntentToCategorySearch(PgntEatActivity.this,
                        32);
                startActivity(searchIntent);
            }
        });
        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);
        gridView = (GridView) findViewById(R.id.gridview);
        // The grid's scroll listener is built with this activity as its third argument, which is
        // how onScroll below receives scroll events while image loading is paused during
        // scrolling.
        gridView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long itemId) {
                if (gridView == null || adapter == null) return;
                // Guards against clicks that arrive after the item list has changed size.
                if (i < 0 || i >= adapter.getCount()) return;
                PgntEatActivity.CategoryItem item = (PgntEatActivity.CategoryItem) adapter.getItem(i);
                if (item != null) {
                    AliAnalytics.logParentingV3(getPageName(), "Click", item.logInfo);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Type", item.id + "_" + item.name);
                    Flurry.logEvent("Click Food Item", map);
                    Intent intent = new Intent(PgntEatActivity.this, PgntTagListActivity.class);
                    intent.putExtra("title", item.name);
                    intent.putExtra("treasury_cate_id", item.id);
                    startActivity(intent);
                }
            }
        });
        // Cached categories are shown at once without a spinner; only an empty cache shows the
        // progress view and starts a refresh whose completion message fills the grid.
        TreasuryMgr treasuryMgr = BTEngine.singleton().getTreasuryMgr();
        List<Category> list = treasuryMgr.getCategories(8);
        boolean refreshPending = false;
        if (list != null && !list.isEmpty()) {
            setProgressVisible(View.GONE);
            setCategories(list);
        } else {
            refreshPending = true;
            setProgressVisible(View.VISIBLE);
            treasuryMgr.refreshCategories(8, -1L, -1);
        }

        // A non-empty cache is still refreshed once per calendar day; refreshPending stops a
        // second request when one was already sent for an empty cache.
        boolean isTheSameDay = DateUtils.isTheSameDay(treasuryMgr.getLastRefreshCategoryTime(8),
                System.currentTimeMillis());
        if (!refreshPending && !isTheSameDay) {
            treasuryMgr.refreshCategories(8, -1L, -1);
        }
    }

    @Override
    public String getPageName() {
        return "Lib_Food_Main";
    }

    private void finishPage() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter and clearing the list releases the category items after the
        // activity is gone; later scroll or message callbacks then see a null list and do nothing.
        if (gridView != null) {
            gridView.setAdapter(null);
            adapter = null;
        }
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gridView != null) {
            // Replays a full first scroll with the current visible range so every visible cell is
            // logged again each time the page returns to the foreground.
            firstScrollPending = true;
            onListScrolled(gridView, gridView.getFirstVisiblePosition(), gridView.getChildCount());
        }
    }

    private void updateEmptyView(boolean empty, boolean showError) {
        BTViewUtils.setEmptyViewVisible(emptyView, this, empty, showError);
    }

    private void setProgressVisible(int visible) {
        // Only VISIBLE and GONE are acted on; any other value, such as INVISIBLE, leaves the
        // progress view unchanged.
        if (progressView == null) return;
        if (visible == View.VISIBLE) {
            progressView.setVisibility(View.VISIBLE);
        } else if (visible == View.GONE) {
            progressView.setVisibility(View.GONE);
        }
    }

    private void setCategories(List<Category> list) {
        // Builds a fresh list and swaps it in whole, so the adapter always reads either the old
        // list or the complete new one.
        List<PgntEatActivity.CategoryItem> categories = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Category category = list.get(i);
                if (category != null) {
                    PgntEatActivity.CategoryItem node = new PgntEatActivity.CategoryItem(0, category);
                    // Marks the third cell of each row so its right divider is hidden, for example
                    // indexes 2, 5 and 8 of the source list.
                    if (i % 3 == 2) {
                        node.lastInRow = true;
                    } else {
                        node.lastInRow = false;
                    }
                    categories.add(node);
                }
            }
        }

        items = categories;
        // An empty result shows the empty view without the error variant; the message handler
        // upgrades it to the error variant when the request failed.
        if (items.isEmpty()) {
            updateEmptyView(true, false);
        } else {
            updateEmptyView(false, false);
        }

        // The adapter is created on the first call only, and later calls just notify it of the
        // replaced list.
        if (adapter == null) {
            adapter = new CategoryAdapter();
            gridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/lib/catagery/items/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Reloads from the cache instead of reading the message, so the grid shows
                // whatever the cache holds whether the request succeeded or not.
                setProgressVisible(View.GONE);
                List<Category> list = BTEngine.singleton().getTreasuryMgr().getCategories(8);
                setCategories(list);

                // The error empty view is shown only when the request failed and the cache is
                // still empty; a failed refresh over cached data keeps the grid as it is.
                if (!BaseActivity.isMessageError(msg) ||
                        (list != null && !list.isEmpty())) {
                    return;
                }
                updateEmptyView(true, true);
            }
        });
    }

    @Override
    public void onScroll(AbsListView listView, int i, int i1, int i2) {
        onListScrolled(listView, i, i1);
    }

    /**
     * With getHeaderCount returning 0, adapter positions map directly to item indexes, so the
     * banner branch is never reached.
     */
    private void onListScrolled(AbsListView listView, int firstVisibleItem, int visibleItemCount) {
        final View topView = listView.getChildAt(0);
        if (firstScrollPending) {
            // Waits for a callback that has laid out children, keeping the flag set so the full
            // log still happens once cells exist.
            if (visibleItemCount <= 0) return;
            firstScrollPending = false;
            int firstPos = getHeaderCount();
            for (int n = firstVisibleItem; n < firstVisibleItem + visibleItemCount;
                 n++) {
                if (n < firstPos) {
                    addViewBannerLog();
                } else {
                    logItemView(n - firstPos);
                }
            }
        } else {
            int top = 0;
            if (topView != null) top = topView.getTop();
            // When the first visible cell is unchanged, the direction comes from its pixel offset:
            // a larger top than before means the content moved down, toward the start of the list.
            if (firstVisibleItem == lastFirstVisible) {
                if (top > lastListTop)
                    scrollingDown = true;
                else if (top < lastListTop)
                    scrollingDown = false;
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollingDown = true;
            } else {
                scrollingDown = false;
            }

            int firstPos = getHeaderCount();
            if (scrollingDown) {
                // Scrolling toward the start logs only when a new cell has become first, so small
                // moves inside the same row log nothing.
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < firstPos) {
                        addViewBannerLog();
                    } else {
                        logItemView(firstVisibleItem - firstPos);
                    }
                }
            } else {
                // Scrolling toward the end logs the cell just past the old range; with first 3 and
                // 6 visible, last is 9 and index 8 is logged when the end position changed.
                int last = firstVisibleItem + visibleItemCount;
                if (last != lastLastVisible) {
                    logItemView(last - firstPos - 1);
                }
            }
            // The top offset is stored only after the first full pass, so the first direction
            // check compares against the value kept from earlier scrolling or 0.
            lastListTop = top;
        }

        // The range is recorded on both branches, so the next call compares against this callback
        // even right after the full first-pass log.
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    private void logItemView(int index) {
        // Out-of-range indexes are ignored, which covers positions from a stale range after the
        // list was replaced or cleared.
        if (items == null || index < 0 || index >= items.size())
            return;
        PgntEatActivity.CategoryItem item = items.get(index);
        if (item == null)
            return;

        AliAnalytics.logParentingV3(getPageName(), "View", item.logInfo);
    }

    protected void addViewBannerLog() {
    }

    private int getHeaderCount() {
        return 0;
    }

    /**
     * Flattens a Category into the fields the grid cell needs, taken once at build time.
     */
    static class CategoryItem extends Common.Item {
        public boolean lastInRow;
        public String logInfo;
        public String name;
        public String picture;
        public int id;
        public FileItem fileItem;

        CategoryItem(int type, Category category) {
            super(type);
            if (category != null) {
                logInfo = category.getLogTrackInfo();
                name = category.getName();
                picture = category.getPicture();
                // A null id leaves id at 0, which is then passed on as the category id when the
                // cell is tapped.
                if (category.getId() != null)
                    id = category.getId();

                // The file item is keyed by the current time as a string; a picture value
                // containing "http" is loaded as a URL, and any other non-empty value is passed as
                // gsonData.
                fileItem = new FileItem(type, 0, String.valueOf(System.currentTimeMillis()));
                if (!TextUtils.isEmpty(picture)) {
                    if (picture.contains("http")) {
                        fileItem.url = picture;
                    } else {
                        fileItem.gsonData = picture;
                    }
                }
            }
        }
    }

    static class ItemViewHolder {
        public ImageView icon;
        public TextView title;
        public ImageView rightLine;

        private ItemViewHolder() {
        }
    }

    class CategoryAdapter extends BaseAdapter {
        private CategoryAdapter() {
        }

        @Override
        public int getCount() {
            return (items == null ? 0 : items.size());
        }

        @Override
        public Object getItem(int position) {
            if (items == null || position < 0 || position >= items.size()) return null;
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PgntEatActivity.CategoryItem item = (PgntEatActivity.CategoryItem) getItem(position);
            // Returning null for a missing item means the position was out of range for the
            // current list.
            if (item == null) return null;
            if (convertView == null) {
                convertView = LayoutInflater.from(PgntEatActivity.this)
                        .inflate(R.layout.pgnt_eat_item_view, parent, false);
                PgntEatActivity.ItemViewHolder holder = new PgntEatActivity.ItemViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title_tv);
                holder.rightLine = (ImageView) convertView.findViewById(R.id.right_line);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
                // Fixed layout params give every cell the square size computed in onCreate,
                // whatever the item layout declares.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(cellWidth, cellHeight);
                convertView.setLayoutParams(lp);
            }

            PgntEatActivity.ItemViewHolder holder = (PgntEatActivity.ItemViewHolder) convertView.getTag();
            if (holder != null) {
                if (!TextUtils.isEmpty(item.name)) {
                    holder.title.setText(item.name);
                } else {
                    holder.title.setText("");
                }
                // Reused cells must reset the divider both ways, or a recycled last-in-row cell
                // would keep it hidden elsewhere.
                if (item.lastInRow) {
                    holder.rightLine.setVisibility(View.GONE);
                } else {
                    holder.rightLine.setVisibility(View.VISIBLE);
                }
                if (item.fileItem != null) {
                    // The display size is set on the item's file item right before each load, so
                    // the loader decodes the icon at the top-icon dimensions.
                    item.fileItem.displayWidth = getResources()
                            .getDimensionPixelSize(R.dimen.pgnt_eat_top_icon_width);
                    item.fileItem.displayHeight = getResources()
                            .getDimensionPixelSize(R.dimen.pgnt_eat_top_icon_height);
                }
                BTImageLoader.loadImage(PgntEatActivity.this, item.fileItem, holder.icon);
            }
            return convertView;
        }
    }

}
