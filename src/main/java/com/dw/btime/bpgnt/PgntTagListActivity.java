/*
 * Shows one food category as a paged list, filled first from the foods TreasuryMgr already holds
 * and then from network answers that arrive as "/lib/food/get/by/category" messages. Startup and
 * pull-to-refresh request page zero and rebuild the rows. Reaching the "more" row requests the
 * next page and keeps its request id, so the message handler can tell an append from a full
 * rebuild. FoodAdapter reads the inherited mItems list, which holds food rows of type 1 and at
 * most one trailing "more" row of type 0, added when a page brought 20 or more foods. Scroll
 * callbacks log a "View" event for each food row that comes into sight, and results from the
 * detail page update the like and comment state in place.
 */
package com.dw.btime.bpgnt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.bpgnt.view.PgntFoodItemView;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.bravero.webser.library.api.LibFood;
import com.bravero.webser.library.api.LibFoodListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.treasury.search.SearchContainerActivity;
import com.dw.btime.treasury.view.TreasuryFoodItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PgntTagListActivity extends BTUrlBaseActivity {
    /**
     * The single "more" row. The same instance is appended after the last food whenever another
     * page may exist, and showFoods removes it before appending a page.
     */
    private BaseItem moreItem = new BaseItem(0);
    private FoodAdapter foodAdapter;
    /**
     * Id returned by the latest load-more request, and 0 until one is made. Only loadMoreFoods
     * assigns it, and the message handler compares it with each answer's requestId.
     */
    private long pendingRequestId = 0;
    /**
     * Category whose foods are listed, taken from the intent, or -1 when the extra is absent.
     */
    private int cateId;
    /**
     * Thumbnail size in pixels, copied into each food's first FileItem before its image is loaded.
     */
    private int itemWidth;
    private int itemHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemWidth = getResources().getDimensionPixelSize(R.dimen.pgnt_eat_item_width);
        itemHeight = getResources().getDimensionPixelSize(R.dimen.pgnt_eat_item_height);
        cateId = getIntent().getIntExtra("treasury_cate_id", -1);
        String title = getIntent().getStringExtra("title");
        setContentView(R.layout.refresh_list);

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                exitPage();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        titleBar.addRightTool(15);
        titleBar.setOnSearchListener(new TitleBar.OnSearchListener() {
            @Override
            public void onSearch(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("From", "food list");
                Flurry.logEvent("Open Library Search", map);
                PgntTagListActivity.this.addLog("Open_Search", null);
                Intent intent = SearchContainerActivity.buildIntentToCategorySearch(PgntTagListActivity.this, 32);
                startActivity(intent);
            }
        });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (foodAdapter == null || mListView == null) return;
                // The list position counts header views, but mItems does not, so the headers are
                // subtracted first; with one header, position 3 maps to index 2.
                int index = position - mListView.getHeaderViewsCount();
                if (index < 0 || index >= foodAdapter.getCount()) return;
                BaseItem item = (BaseItem) foodAdapter.getItem(index);
                if (item == null) return;
                // Only food rows open a page; 76 is the request code that onActivityResult matches
                // to pick up like and comment changes.
                if (item.itemType == 1) {
                    TreasuryFoodItem edible = (TreasuryFoodItem) item;
                    PgntTagListActivity.this.addLog("Click", edible.logTrackInfo);
                    onQbb6Click(edible.url, 76);
                }
            }
        });

        TreasuryMgr mgr = BTEngine.singleton().getTreasuryMgr();
        List<LibFood> foods = mgr.getFoods(8, cateId);
        // With no cached foods the page starts in a loading state; otherwise the cached rows are
        // shown at once while fresh data is fetched.
        if (foods == null || foods.isEmpty()) {
            setState(1, false, true, true);
        } else {
            setState(0, false, false, true);
            refreshFoods(foods);
        }
        // Page zero is always requested, even when cached rows are shown. This call's id is not
        // stored in pendingRequestId, so its answer normally goes through refreshFoods and
        // rebuilds the list.
        mgr.requestFoodsByCid(cateId, 0, true);
    }
    private void exitPage() {
        finish();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroy = true;
        if (mListView != null) {
            // Detaching the adapter before clearing mItems stops the list from asking a dropped
            // adapter for rows.
            mListView.setAdapter(null);
            foodAdapter = null;
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mIsScroll) {
            startFileLoad();
        }
        if (mListView != null) {
            // Resetting the flag makes onScrollLog treat the rows visible now as newly shown, so
            // they are logged again on every resume.
            mIsFirstScroll = true;
            onScrollLog(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }

    @Override
    public void onBTMore() {
        TreasuryMgr mgr = BTEngine.singleton().getTreasuryMgr();
        // The offset for the next page is the count of foods the manager already holds; with 20
        // cached, the request asks from offset 20.
        List<LibFood> foods = mgr.getFoods(8, cateId);
        int num = 0;
        if (foods != null) {
            num = foods.size();
        }
        loadMoreFoods(num);
    }

    @Override
    public String getBTCacheDirName() {
        return Config.getPregnentCachePath();
    }

    private void loadMoreFoods(int offset) {
        // State 0 is the idle state that the message handler restores, so a load-more or refresh
        // already in flight blocks a second request.
        if (mState == 0) {
            setState(3, false, false, true);
            TreasuryMgr mgr = BTEngine.singleton().getTreasuryMgr();
            // The returned id lets the message handler recognise this answer as an append instead
            // of a full rebuild.
            pendingRequestId = mgr.requestFoodsByCid(cateId, offset, false);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // No id is kept here, so the answer is handled as a full rebuild by refreshFoods.
        if (mState == 0) {
            TreasuryMgr mgr = BTEngine.singleton().getTreasuryMgr();
            mgr.requestFoodsByCid(cateId, 0, true);
            setState(2, true, false, true);
        }
    }

    /**
     * Appends a page to the current rows. It first removes the last type-0 row, searching from the
     * end, adds one food row per non-null food, and adds the "more" row back only if more is true.
     * Only the final food of a last page gets isBottom. With foods null nothing is appended and no
     * "more" row comes back, which is how a failed load-more drops that row.
     */
    private void showFoods(List<LibFood> foods, boolean more) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (foods != null) {
            for (int i = 0; i < foods.size(); i++) {
                LibFood food = foods.get(i);
                if (food != null) {
                    TreasuryFoodItem foodItem = new TreasuryFoodItem(1, food);
                    if (!more && i == foods.size() - 1) {
                        foodItem.isBottom = true;
                    } else {
                        foodItem.isBottom = false;
                    }
                    mItems.add(foodItem);
                }
            }
            if (more) {
                mItems.add(moreItem);
            }
        }
        if (foodAdapter == null) {
            foodAdapter = new FoodAdapter();
            mListView.setAdapter(foodAdapter);
        } else {
            foodAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Rebuilds all rows from a full list. A food whose id matches an existing row reuses that row
     * object, updated through update(food). A list of 20 or more foods counts as a full page and
     * gets a "more" row; with fewer, the last food is marked isBottom.
     */
    private void refreshFoods(List<LibFood> foods) {
        boolean more = false;
        int foodId = 0;
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (foods != null) {
            if (foods.size() >= 20) {
                more = true;
            }
            for (int i = 0; i < foods.size(); i++) {
                LibFood food = foods.get(i);
                if (food != null) {
                    if (food.getId() != null) {
                        foodId = food.getId();
                    }
                    TreasuryFoodItem foodItem = null;
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem item = mItems.get(j);
                            if (item != null && item.itemType == 1) {
                                TreasuryFoodItem tFoodItem = (TreasuryFoodItem) item;
                                if (tFoodItem.foodId == foodId) {
                                    tFoodItem.update(food);
                                    // The matched row is taken out of the old list so that mItems
                                    // holds only rows not yet carried over when it is replaced
                                    // below.
                                    mItems.remove(j);
                                    foodItem = tFoodItem;
                                }
                            }
                        }
                    }
                    if (foodItem == null) {
                        foodItem = new TreasuryFoodItem(1, food);
                    }
                    if (!more && i == foods.size() - 1) {
                        foodItem.isBottom = true;
                    } else {
                        foodItem.isBottom = false;
                    }
                    items.add(foodItem);
                }
            }
            if (more) {
                items.add(moreItem);
            }
        }
        // File loading is stopped before mItems is swapped.
        stopFileLoad();
        mItems = items;
        // An empty result shows the empty view instead of a blank list.
        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        if (foodAdapter == null) {
            foodAdapter = new FoodAdapter();
            mListView.setAdapter(foodAdapter);
        } else {
            foodAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/lib/food/get/by/category", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Every answer returns the page to idle, which lets the next refresh or load-more
                // start.
                setState(0, false, false, true);
                Bundle data = msg.getData();
                int requestId = 0;
                if (data != null) {
                    requestId = data.getInt("requestId", 0);
                }
                boolean more = false;
                // An answer counts as an append only when its requestId equals the stored
                // load-more id. If loadMoreFoods stored 57, an answer carrying 57 is appended and
                // one carrying any other id rebuilds the list.
                if (pendingRequestId != 0 && pendingRequestId == requestId) {
                    more = true;
                }
                boolean hasMore = false;
                if (isMessageOK(msg)) {
                    LibFoodListRes res = (LibFoodListRes) msg.obj;
                    List<LibFood> foods = null;
                    if (res != null) {
                        foods = res.getList();
                    }
                    // The same 20-item page size as refreshFoods decides whether another "more"
                    // row is added.
                    if (foods != null && foods.size() >= 20) {
                        hasMore = true;
                    }
                    if (more) {
                        showFoods(foods, hasMore);
                    } else {
                        refreshFoods(foods);
                    }
                } else {
                    // On failure, rows already shown stay. A failed load-more removes the "more"
                    // row through showFoods(null, false), and a list with no rows shows the empty
                    // view in its failure form.
                    if (mItems != null && mItems.size() != 0) {
                        if (more) {
                            showFoods(null, false);
                        }
                    } else {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 76 && data != null) {
            // Identifies which food row the detail page changed; 0 is used when the extra is
            // absent.
            int foodId = data.getIntExtra("treasury_item_id", 0);
            boolean liked = data.getBooleanExtra("treasury_item_liked", false);
            // -1 means no comment count came back, so the row keeps its old count.
            int commentNum = data.getIntExtra("treasury_item_comment_num", -1);
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 1) {
                        try {
                            TreasuryFoodItem foodItem = (TreasuryFoodItem) item;
                            if (foodItem.foodId == foodId) {
                                foodItem.liked = liked;
                                if (commentNum != -1) {
                                    foodItem.commentNum = commentNum;
                                }
                                if (foodAdapter != null) {
                                    foodAdapter.notifyDataSetChanged();
                                }
                                // Only the first row with a matching id is updated.
                                return;
                            }
                        } catch (Exception ex) {

                        }
                    }
                }
            }

        }
    }

    class FoodAdapter extends BaseAdapter {

        @Override
        public int getViewTypeCount() {
            // The two types are itemType 0 ("more") and 1 (food). getItemViewType returns itemType
            // directly, so every row must use one of these two values for convertView to come from
            // a view of the same layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public int getCount() {
            if (mItems == null) {
                return 0;
            }
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so nothing here relies on ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            View v = convertView;
            if (v == null) {
                if (item.itemType == 0) {
                    v = LayoutInflater.from(PgntTagListActivity.this).inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = v.findViewById(R.id.more_item_progress);
                    v.setTag(holder);
                } else if (item.itemType == 1) {
                    v = LayoutInflater.from(PgntTagListActivity.this).inflate(R.layout.pgnt_food_item_view, parent, false);
                }
            }
            if (item.itemType == 0) {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) v.getTag();
                if (holder != null) {
                    // The spinner in the "more" row is shown only while the inherited mIsGetMore
                    // flag is set.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            } else if (item.itemType == 1) {
                TreasuryFoodItem foodItem = (TreasuryFoodItem) item;
                PgntFoodItemView foodView = (PgntFoodItemView) v;
                foodView.setInfo(foodItem);
                FileItem fileItem = null;
                // Only the first file of a food is shown as its thumbnail, and a food with no
                // files is loaded with a null FileItem.
                if (foodItem.fileItemList != null && !foodItem.fileItemList.isEmpty()) {
                    fileItem = foodItem.fileItemList.get(0);
                }
                if (fileItem != null) {
                    // Display size is set before loading, so the loader works at the thumbnail
                    // size.
                    fileItem.index = 0;
                    fileItem.displayWidth = itemWidth;
                    fileItem.displayHeight = itemHeight;
                }
                // Clears any thumbnail left by the recycled view, so an old food's image is not
                // shown while the new one loads.
                foodView.setThumb(null);
                BTImageLoader.loadImage(PgntTagListActivity.this, fileItem, foodView);

            }
            return v;
        }
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The base scroll handling runs first, then visibility logging.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        onScrollLog(view, firstVisibleItem, visibleItemCount);
    }

    /**
     * Scroll-logging state. mIsFirstScroll means the next call should log every visible row, and
     * the mOld values hold the previous call's first row, end position and first-child top, used
     * to work out direction.
     */
    protected boolean mIsFirstScroll = true;
    protected int mOldFirstVisibleItem = 0;
    protected int mOldLastVisibleItem = 0;
    protected int mOldTop = 0;
    protected boolean mScrollingUp = false;

    @Override
    public String getPageName() {
        return "Lib_Food_List";
    }

    /**
     * Each event is sent to the analytics log under this page's name.
     */
    protected void addLog(String event, String jsonLog) {
        AliAnalytics.logParentingV3(getPageName(), event, jsonLog);
    }
    /**
     * After a reset, the first call with at least one visible row logs all of them. Later calls
     * work out the direction and log only the row that just came into view at that edge. When the
     * first row stays the same, a larger top on the first child means the content moved down, so
     * the user is scrolling up; for example, a top of -10 after -30 counts as up. With neither top
     * nor first row changed, the previous direction is kept.
     */
    protected void onScrollLog(AbsListView listView, int firstVisibleItem, int visibleItemCount) {
        // 木有数据的情况不做处理
        if (mIsFirstScroll) {
            if (visibleItemCount <= 0) {
                return;
            }
            mIsFirstScroll = false;
            int headerCount = getHeaderCount();
            int start = firstVisibleItem;
            int end = firstVisibleItem + visibleItemCount;
            for (int i = start; i < end; i++) {
                if (i < headerCount) {
                    addViewBannerLog();
                } else {
                    logItemView(i - headerCount);
                }
            }
        } else {
            View itemView = listView.getChildAt(0);
            int top = itemView == null ? 0 : itemView.getTop();
            if (firstVisibleItem == mOldFirstVisibleItem) {
                // 有可能会出现滚上滚下都不执行任何操作的情况
                if (top > mOldTop) {
                    mScrollingUp = true;
                } else if (top < mOldTop) {
                    mScrollingUp = false;
                }
            } else if (firstVisibleItem < mOldFirstVisibleItem) {
                mScrollingUp = true;
            } else {
                mScrollingUp = false;
            }
            int headerCount = getHeaderCount();
            if (mScrollingUp) {
                // When scrolling up, a row is logged only when the first visible row changes; a
                // row inside the header range goes to the banner hook.
                if (firstVisibleItem != mOldFirstVisibleItem) {
                    if (firstVisibleItem < headerCount) {
                        addViewBannerLog();
                    } else {
                        logItemView(firstVisibleItem - headerCount);
                    }
                }
            } else {
                // When scrolling down, the end position is exclusive, so the newly shown row is
                // one before it. With first 4, count 6 and no headers, end 10 logs index 9.
                final int lastVisibleItem = firstVisibleItem + visibleItemCount;
                if (lastVisibleItem != mOldLastVisibleItem) {
                    logItemView(lastVisibleItem - headerCount - 1);
                }
            }
            mOldTop = top;
        }

        // Saved on every call, including the first, so the next call compares against these
        // values.
        mOldFirstVisibleItem = firstVisibleItem;
        mOldLastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    private int getHeaderCount() {
        // Returns 0 while the list view is missing.
        if (mListView != null && mListView.getHeaderViewsCount() > 0) {
            return mListView.getHeaderViewsCount();
        }
        return 0;
    }

    private void logItemView(int position) {
        // Positions outside mItems are ignored, and only food rows log, so the "more" row never
        // produces a "View" event.
        if (mItems != null && position >= 0 && position < mItems.size()) {
            BaseItem item = mItems.get(position);
            if (item == null) {
                return;
            }
            if (item.itemType == 1) {
                addLog("View", ((TreasuryFoodItem) item).logTrackInfo);
            }
        }
    }

    /**
     * Called for visible header rows; it does nothing here, so header rows produce no log unless a
     * subclass overrides it.
     */
    protected void addViewBannerLog() {
    }
}
