/*
 * Shows a paged list of daily news cards in a RecyclerView, with pull-to-refresh, a reload button
 * on the empty view and a load-more footer. The view does not fetch data itself. Refresh, reload
 * and load-more call listener.onRefresh with the cursors (page, sinceId, beforeId, afterId) saved
 * by the last setData. The results come back through setData, which switches between the progress,
 * empty and list states and either replaces or appends rows. Clicks, read state and view logging
 * also go through the listener, and logging happens only while the listener reports this view as
 * the current tab.
 */
package com.dw.btime.bpgnt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.parenting.view.ParentingDailyNewsHolder;
import com.dw.btime.parenting.view.ParentingDailyNewsListItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.view.recyclerview.RecyclerListView;
import com.dw.btime.view.recyclerview.RecyclerMoreHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PgntNewsView extends FrameLayout implements ITarget<Bitmap>, OnItemClickListener, OnLoadMoreListener {

    /**
     * Type of a news row. Rows of itemType 2 are the load-more footer.
     */
    public static final int TYPE_CONTENT = 1;

    private View progressView;
    private View emptyView;
    private RecyclerListView recyclerView;
    private MonitorTextView reloadButton;
    private LinearLayoutManager layoutManager;
    private RefreshableView refreshView;
    private NewsAdapter adapter;
    private PgntNewsView.PgntNewsListener listener;
    /**
     * Paging cursors. They are passed back to the listener unchanged and are only set by setData
     * and reset.
     */
    private Integer sinceId;
    private Long beforeId;
    private Long afterId;
    private int page = 0;

    public PgntNewsView(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_pgnt_must_reading,this,true);
        refreshView = (RefreshableView) findViewById(R.id.rv_refresh);
        recyclerView = (RecyclerListView) findViewById(R.id.rv_content);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        emptyView = findViewById(R.id.empty);
        reloadButton = (MonitorTextView) findViewById(R.id.reload_btn);
        // The reload button and pull-to-refresh both ask for a first page (bMore false) using the
        // stored cursors.
        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onRefresh(page, false, sinceId, beforeId, afterId);
                }
            }
        });
        progressView=findViewById(R.id.progress);
        adapter=new NewsAdapter(recyclerView);
        recyclerView.setItemClickListener(this);
        recyclerView.setLoadMoreListener(this);
        recyclerView.setAdapter(adapter);
        refreshView.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onDoRefresh(RefreshableView refreshableView) {
                if(listener!=null){
                    listener.onRefresh(page, false, sinceId, beforeId, afterId);
                }
            }
        });
    }

    /**
     * Callers pass exactly one true, so only one of progress, empty view or list is visible.
     */
    private void setStateVisibility(boolean progress, boolean empty,
                                    boolean list){
        if(progressView!=null){
            progressView.setVisibility(progress ? VISIBLE : GONE);
        }
        if(emptyView!=null){
            emptyView.setVisibility(empty ? VISIBLE : GONE);
        }
        if(recyclerView!=null){
            recyclerView.setVisibility(list ? VISIBLE : GONE);
        }
    }

    public void showProgress(){
        setStateVisibility(true, false, false);
    }

    /**
     * The cursors are saved before anything else, so the next request uses them even when this
     * batch is empty. finishRefresh stops the pull spinner in every case.
     */
    public void setData(List<ParentingDailyNewsListItem> items, int page, boolean bMore, Integer sinceId, Long beforeId, Long afterId) {
        this.sinceId = sinceId;
        this.beforeId = beforeId;
        this.afterId = afterId;
        this.page = page;
        if (refreshView != null) {
            refreshView.finishRefresh();
        }
        if ((items == null || items.size() == 0)) {
            if (bMore && adapter != null && adapter.items != null && adapter.items.size() > 0) {
                // A load-more with no new items keeps the loaded rows and drops the footer.
                setStateVisibility(false, false, true);
                hideMore();
                return;
            }
            // An empty result with no rows loaded, or on a fresh load, shows the empty view.
            setStateVisibility(false, true, false);
            return;
        }
        setStateVisibility(false, false, true);
        if (adapter == null) {
            adapter = new NewsAdapter(recyclerView);
            recyclerView.setAdapter(adapter);
        }
        // Removes the old footer, walking from the end so a removal never shifts an index still to
        // be visited.
        if (adapter.items != null && adapter.items.size() > 0) {
            for (int idx = adapter.items.size() - 1; idx >= 0; idx--) {
                BaseItem sItem = adapter.items.get(idx);
                if (sItem != null && sItem.itemType == 2) {
                    adapter.items.remove(idx);
                }
            }
        }
        if (adapter.items == null) {
            adapter.items = new ArrayList<>();
        }
        // A fresh load replaces the rows; a load-more appends to them.
        if (!bMore) {
            adapter.items.clear();
        }
        adapter.items.addAll(items);

        // A batch of 20 or more items adds a footer row, which keeps paging possible; a batch of
        // 19 ends the list with no footer.
        if (items.size() >= 20) {
            BaseItem moreItem = new BaseItem(2);
            adapter.items.add(moreItem);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Drops every footer row and redraws; does nothing before an adapter exists.
     */
    public void hideMore() {
        if (adapter == null) {
            return;
        }
        if (adapter.items != null && adapter.items.size() > 0) {
            for (int idx = adapter.items.size() - 1; idx >= 0; idx--) {
                BaseItem sItem = adapter.items.get(idx);
                if (sItem != null && sItem.itemType == 2) {
                    adapter.items.remove(idx);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }


    public void refreshData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the rows to null, so getItemCount becomes 0. The cursors go back to zero rather than
     * null.
     */
    public void reset() {
        if (adapter != null) {
            adapter.items = null;
            adapter.notifyDataSetChanged();
        }
        if (recyclerView != null) {
            recyclerView.removeAllViews();
        }
        page = 0;
        sinceId = 0;
        beforeId = 0L;
        afterId = 0L;
    }

    public void setRefreshListener(PgntNewsView.PgntNewsListener listener){
        this.listener=listener;
    }

    /**
     * The three image callbacks do nothing; card images are loaded straight into each holder's img
     * view in onBindViewHolder.
     */
    @Override
    public void loadPlaceholder(Drawable placeHolder, int requestTag) {

    }

    @Override
    public void loadError(Drawable errorPlaceHolder, int requestTag) {

    }

    @Override
    public void loadResult(Bitmap bitmap, int requestTag) {

    }

    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        if (holder == null || adapter.items == null || position < 0 || position >= adapter.items.size()) {
            return;
        }
        BaseItem item = adapter.items.get(position);
        if (item == null) {
            return;
        }
        switch (item.itemType) {
            case TYPE_CONTENT:
                ParentingDailyNewsListItem dailyNewsListItem = (ParentingDailyNewsListItem) item;
                boolean isPsoted = false;
                if (listener != null && listener.onClickItem(dailyNewsListItem.url, "Click", dailyNewsListItem.logTrackInfo, null)) {
                    isPsoted = true;
                }

                if (isPsoted && dailyNewsListItem.aid <= 0) {
                    BTEngine.singleton().getParentAstMgr().postCardItemStatusChanged(
                            1, dailyNewsListItem.dnId, dailyNewsListItem.puId,
                            dailyNewsListItem.planId, true);
                }
                break;
        }
    }

    @Override
    public void onBTMore() {
        if(listener!=null){
            listener.onRefresh(page, true, sinceId, beforeId, afterId);
        }
    }

    @Override
    public void onUpMore() {

    }

    /**
     * Logs a View event for every content row currently on screen.
     */
    public void addViewLog() {
        if (adapter != null) {
            adapter.callBottomMore();
        }
    }

    class NewsAdapter extends BaseRecyclerAdapter {
        private List<BaseItem> items = new ArrayList<>();

        /**
         * Both ends of the visible range must be inside the list, or nothing is logged. For
         * example, start 2 and end 5 logs each content row at positions 2 to 5.
         */
        public void callBottomMore() {
            if (layoutManager == null || items == null || items.isEmpty()) {
                return;
            }
            int start = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();
            if (start < 0 || start >= items.size()) return;
            if (end < 0 || end >= items.size()) return;
            BaseItem item;
            for (int i = start; i <= end; i++) {
                item = items.get(i);
                if (item != null) {
                    if (item.itemType == TYPE_CONTENT) {
                        logEvent("View", ((ParentingDailyNewsListItem) item).logTrackInfo, null);
                    }
                }
            }
        }

        public NewsAdapter(RecyclerListView view) {
            super(view);
        }

        @Override
        public int getItemViewType(int position) {
            if (items != null && items.size() > position) {
                BaseItem item = items.get(position);
                return item.itemType;
            }
            return 0;
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_CONTENT) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.parenting_morning_read_item_view, parent, false);
                if (view != null) {
                    return new ParentingDailyNewsHolder(view);
                }
            } else if (viewType == 2) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.list_more, parent, false);
                return new RecyclerMoreHolder(view);
            }
            return null;
        }

        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
            super.onViewAttachedToWindow(holder);
            try {
                int position = holder.getAdapterPosition();
                BaseItem item = items.get(position);
                if (item == null) {
                    return;
                }
                if (item.itemType == TYPE_CONTENT) {
                    logEvent("View", ((ParentingDailyNewsListItem) item).logTrackInfo, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Nothing is logged when there is no listener or when the listener says the tag it is
         * given is not the current tab.
         */
        private void logEvent(String action, String adJson, HashMap<String, String> paramsMap) {
            if (listener == null || !listener.isCurrentTab(getTag())) {
                return;
            }
            AliAnalytics.logParentingV3("Qbb_Preg_news", action, adJson, paramsMap);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int pos) {
            super.onBindViewHolder(holder, pos);
            if(holder==null){
                return;
            }
            BaseItem item = items.get(pos);
            if (item == null) {
                return;
            }
            if (holder instanceof RecyclerMoreHolder) {
                RecyclerMoreHolder bHolder = (RecyclerMoreHolder) holder;
                bHolder.setLoading(true);
            } else if (holder instanceof ParentingDailyNewsHolder) {
                if (item.itemType == TYPE_CONTENT) {
                    ParentingDailyNewsHolder cHolder = (ParentingDailyNewsHolder) holder;
                    ParentingDailyNewsListItem tempItem = (ParentingDailyNewsListItem) item;
                    if (tempItem != null && tempItem.fileItemList != null && tempItem.fileItemList.size() > 0) {
                        if(listener != null) {
                            boolean isReaded = listener.isReaded(tempItem.dnId);
                            if (isReaded) {
                                tempItem.read = 1;
                            }
                        }
                        FileItem fileItem = tempItem.fileItemList.get(0);
                        if (fileItem != null) {
                            fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_daily_news_thumbnail_width);
                            fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_daily_news_thumbnail_height);
                            cHolder.setImg(null);
                        }
                        BTImageLoader.loadImage(getContext(), fileItem, cHolder.img);
                    } else {
                        BTImageLoader.loadImage(getContext(), null, cHolder.img);
                    }
                    cHolder.setInfo(tempItem, true);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items==null ? 0 : items.size();
        }

        @Override
        public String getCacheDir() {
            return Config.getPregnentCachePath();
        }
    }

    /**
     * onClickItem returns whether the click was handled, which controls the status post in
     * onItemClick. isReaded takes a news id. isCurrentTab decides whether view events are logged.
     */
    public interface PgntNewsListener{
        void onRefresh(int page, boolean bMore, Integer sinceId, Long beforeId, Long afterId);
        boolean onClickItem(String linkUrl, String errPrefix, String adJson, HashMap<String, String> paramsMap);
        boolean isReaded(long snsId);
        boolean isCurrentTab(Object obj);
    }
}
