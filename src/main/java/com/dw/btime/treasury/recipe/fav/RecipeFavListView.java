/*
 * Shows a pull-to-refresh list of favourite recipes or nutrition plans and logs an analytics
 * impression as each row comes into view. The caller passes rows in through setItems and then
 * calls notifyDataSetChanged. It gets refresh, load-more and row-click events through the two
 * listener interfaces, each tagged with this view's type. ItemAdapter draws rows from the
 * inherited mItems list by each row's itemType. Scroll events reach onScroll through the
 * PauseOnScrollListener, where checkVisibleItems compares the new visible range with the previous
 * one so that only newly shown rows are logged. onResume resets that state so the whole visible
 * range is logged again.
 */
package com.dw.btime.treasury.recipe.fav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.engine.Config;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.treasury.recipe.view.RecipeItemView;
import com.dw.btime.treasury.recipe.view.RecipeNutritionPlanItem;
import com.dw.btime.treasury.view.TreasuryRecipeItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BTListBaseView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;

import java.util.HashMap;
import java.util.List;

public class RecipeFavListView extends BTListBaseView {
    /**
     * Tag passed back in every listener callback and used to pick the analytics page name; it is
     * -1 when the view is built with the one-argument constructor.
     */
    private int type = -1;
    private OnMoreOrRefreshListener moreOrRefreshListener;
    private OnItemClickListener itemClickListener;
    private ItemAdapter adapter;

    /**
     * True until the first scroll event that has visible rows; while it is set, checkVisibleItems
     * logs the whole visible range instead of a single edge row. onResume sets it again.
     */
    private boolean scrollPending = true;//第一次进入
    /**
     * Visible range and first child's top offset from the previous scroll event, compared with the
     * next event to find the scroll direction and which edge row is new.
     */
    private int lastFirstVisible = 0;
    private int lastEndVisible = 0;
    private int lastTopOffset = 0;
    private boolean scrollingUp = false;

    public RecipeFavListView(Context context) {
        this(context, -1);
    }

    public RecipeFavListView(Context context, int type) {
        super(context);

        this.type = type;
        // The cast requires the context to be a BaseActivity; any other context throws
        // ClassCastException here.
        mActivity = (BaseActivity) context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.treasury_content_list, this, true);
        mListView = (ListView) findViewById(R.id.list);
        mUpdateBar = (RefreshableView) view.findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mProgress = view.findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        adapter = new ItemAdapter();
        mListView.setAdapter(adapter);
        // Passing this view as the delegate forwards scroll events to onScroll below, which drives
        // impression logging.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(mActivity),
                true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               if (itemClickListener != null){
                   // The position is the raw ListView position, which counts any header views, so
                   // the receiver must allow for headers when indexing its own data.
                   itemClickListener.onItemClickListener(position, RecipeFavListView.this.type);
               }
            }
        });
        setEmptyVisible(false, false, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void moveToTop() {
        BTViewUtils.moveListViewToTop(mListView);
    }

    @Override
    public void setEmptyVisible(boolean visible, boolean animate, String content) {
        BTViewUtils.setEmptyViewVisible(mEmpty, mActivity, visible, animate, content);
    }

    public void setState(int state, boolean refreshing, boolean isEmpty,
                         boolean vertical, Object data) {
        // The data argument is ignored; only the four-argument base state is applied.
        setState(state, refreshing, isEmpty, vertical);
    }

    public int getType() {
        return type;
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getBTItemMoreType() {
        // Matches the itemType for which the adapter inflates the list_more row.
        return 0;
    }

    @Override
    public String getBTCacheDirName() {
        return Config.getTreasuryCachePath();
    }

    @Override
    public void onDoRefresh(RefreshableView refreshableView) {
        if (moreOrRefreshListener != null) {
            moreOrRefreshListener.onRefresh(this, type);
        }
    }

    @Override
    public void onBTMore() {
        if (moreOrRefreshListener != null) {
            moreOrRefreshListener.onMore(this, type);
        }
    }

    /**
     * Only the list reference is replaced and the adapter is not notified here, so callers follow
     * this with notifyDataSetChanged. A null or empty list leaves the current state and the empty
     * view as they were.
     */
    public void setItems(List<BaseItem> items) {
        mItems = items;
        if (mItems != null && !mItems.isEmpty()) {
            setState(0, false, false, true);
            setEmptyVisible(false, false, null);
        }
    }

    public void setOnMoreOrRefreshListener(OnMoreOrRefreshListener listener) {
        this.moreOrRefreshListener = listener;
    }

    /**
     * Maps each BaseItem to a row: itemType 0 is the load-more row, 1 a TreasuryRecipeItem and 2 a
     * RecipeNutritionPlanItem, and types 1 and 2 are drawn by RecipeItemView.
     */
    class ItemAdapter extends BaseAdapter {

        private ItemAdapter() {}

        @Override
        public int getViewTypeCount() {
            // Must cover every itemType in mItems, because ListView expects getItemViewType to
            // return a value from 0 up to this count minus one.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                BaseItem item = mItems.get(position);
                return item.itemType;
            }
            return 0;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Unlike getItem there is no bounds check here; ListView only asks for positions below
            // getCount.
            BaseItem item = mItems.get(position);
            // ListView recycles each view type separately, so a non-null convertView already has
            // the layout for this item's type and a view is inflated only when it is null.
            if (convertView == null) {
                switch (item.itemType) {
                    case 0:
                        convertView = LayoutInflater.from(getContext()).inflate(
                                R.layout.list_more, null);
                        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        break;
                    case 1:
                    case 2:
                        convertView = onCreateItemView();
                        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        break;
                }
            }
            if (convertView != null) {
                switch (item.itemType) {
                    case 1:
                        if (convertView instanceof RecipeItemView) {
                            TreasuryRecipeItem recipeItem = (TreasuryRecipeItem) item;
                            ((RecipeItemView) convertView).setInfo(recipeItem);
                            FileItem fileItem;
                            List<FileItem> allFileItems = recipeItem.getAllFileList();
                            // With no files, null is passed to the loader for the picture view.
                            if (allFileItems == null || allFileItems.isEmpty()) {
                                fileItem = null;
                            } else {
                                fileItem = allFileItems.get(0);
                            }
                            BTImageLoader.loadImage(mActivity, fileItem,
                                    ((RecipeItemView) convertView).getPicImg());
                        }
                        break;
                    case 2:
                        if (convertView instanceof RecipeItemView) {
                            RecipeNutritionPlanItem recipeItem = (RecipeNutritionPlanItem) item;
                            ((RecipeItemView) convertView).setInfo(recipeItem);
                            // Plans prefer the second file as their picture: with two or more
                            // files index 1 is used, with one file index 0, and with none null is
                            // passed.
                            FileItem fileItem = null;
                            List<FileItem> allFileItems = recipeItem.getAllFileList();
                            if (allFileItems != null && !allFileItems.isEmpty()) {
                                if (allFileItems.size() > 1) {
                                    fileItem = allFileItems.get(1);
                                } else {
                                    fileItem = allFileItems.get(0);
                                }
                            }
                            BTImageLoader.loadImage(mActivity, fileItem,
                                    ((RecipeItemView) convertView).getPicImg());
                        }
                        break;
                }
            }
            return convertView;
        }
    }

    private View onCreateItemView() {
        return new RecipeItemView(getContext());
    }

    private void handleHeadItem() {
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The base class handles the event first, then impression logging runs for the new range.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        checkVisibleItems(view, firstVisibleItem, visibleItemCount);
    }

    public interface OnMoreOrRefreshListener {
        public void onMore(RecipeFavListView recipeListView, int type);

        public void onRefresh(RecipeFavListView recipeListView, int type);
    }

    public interface OnItemClickListener {
        public void onItemClickListener(int position, int type);
    }


    /**
     * Logs impressions for rows that have just appeared. Example, scrolling down with no headers:
     * the previous event had lastEndVisible 5 and the new one has first 1 and count 5, so lastItem
     * is 6, which differs from 5, and mItems index 6 - 0 - 1 = 5 is logged.
     */
    private void checkVisibleItems(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (scrollPending) {
            // A layout pass can report zero visible rows; returning here keeps scrollPending set
            // and leaves the stored range unchanged, so the first real range is logged in full.
            if (visibleItemCount <= 0) {
                return;
            }

            scrollPending = false;

            int headViewCount = getHeadViewCount();
            for (int i = firstVisibleItem; i < (firstVisibleItem + visibleItemCount); i++) {
                if (i < headViewCount) {
                    handleHeadItem();
                } else {
                    logItemView(i - headViewCount);
                }
            }
        } else {
            View v = view.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();

            if (firstVisibleItem == lastFirstVisible) {
                // Handle the case where we might be scrolling up/down without
                // updating
                // the first visible item.
                if (top > lastTopOffset) {
                    // A larger top offset means the first row moved down the screen, so the list
                    // is moving toward its start; an equal offset keeps the previous direction.
                    scrollingUp = true;
                } else if (top < lastTopOffset) {
                    scrollingUp = false;
                }
            } else {
                // We've scrolled enough to update the first visible item.

                if (firstVisibleItem < lastFirstVisible) {
                    scrollingUp = true;
                } else {
                    scrollingUp = false;
                }
            }

            int headViewCount = getHeadViewCount();

            // Only the edge row that just appeared is logged: the first row when moving up, the
            // last row when moving down, and only if that edge index changed since the last event.
            if (scrollingUp) {
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < headViewCount) {
                        //如果有头部View,需要特殊处理
                        handleHeadItem();
                    } else {
                        logItemView(firstVisibleItem - headViewCount);
                    }
                }
            } else {
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem != lastEndVisible) {
                    logItemView(lastItem - headViewCount - 1);
                }
            }
            lastTopOffset = top;
        }
        lastFirstVisible = firstVisibleItem;
        lastEndVisible = firstVisibleItem + visibleItemCount;
    }

    /**
     * Header views shift ListView positions away from mItems indexes, so this count is subtracted
     * before items are looked up; it is 0 when there are no headers.
     */
    private int getHeadViewCount() {
        int count = 0;
        if (mListView != null && mListView.getHeaderViewsCount() > 0) {
            count = mListView.getHeaderViewsCount();
        }
        return count;
    }

    private void logItemView(int position) {
        // Positions out of range, null items and type 0 load-more rows are not logged.
        if (mItems != null && position >= 0 && position < mItems.size()) {
            BaseItem baseItem = mItems.get(position);
            if(baseItem == null){
                return;
            }
            if(baseItem.itemType == 1) {
                TreasuryRecipeItem item = (TreasuryRecipeItem) baseItem;
                logAnalytics("View", item.logTrackInfo, null);
            } else if(baseItem.itemType == 2) {
                RecipeNutritionPlanItem item = (RecipeNutritionPlanItem) baseItem;
                logAnalytics("View", item.logTrackInfo, null);
            }
        }
    }


    private void logAnalytics(String event, String trackInfo, HashMap<String, String> map) {
        // Type 1 logs under the collection-list page; any other type, including the default -1,
        // logs under the plan page.
        AliAnalytics.logParentingV3(getType() == 1 ? "Lib_Recipe_Collection_List" : "Lib_Recipe_Collection_Plan", event, trackInfo, map);
    }

    /**
     * Re-logs every row currently attached to the list, using the child count as the visible
     * count, because scrollPending is set first.
     */
    public void onResume(){
        if(mListView != null){
            scrollPending = true;
            checkVisibleItems(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }
}
