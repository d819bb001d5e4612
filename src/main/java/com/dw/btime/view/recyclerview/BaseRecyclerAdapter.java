/*
 * Base RecyclerView adapter over a list of BaseItem. When a RecyclerMoreHolder appears on screen,
 * it turns that into a load-more request, and it gives an item click listener to each holder while
 * the holder is attached. RecyclerListView.setAdapter registers itself as the load-more listener
 * and passes in its click listener. Requests therefore flow from holder attach, through this
 * adapter, to the list view, and then to the app's listener. View types come from each item's
 * itemType; holder creation and binding are empty here.
 */
package com.dw.btime.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dw.btime.view.BaseItem;

import java.util.List;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseRecyclerHolder> {
    /**
     * Kept by reference, not copied; setItems sends no change notification, so callers refresh the
     * view themselves.
     */
    protected List<BaseItem> items;
    public RecyclerView recyclerView;
    private OnLoadMoreListener loadMoreListener;
    private OnItemClickListener itemClickListener;

    public BaseRecyclerAdapter(RecyclerView recyclerView) {
        this(recyclerView, false);
    }

    public BaseRecyclerAdapter(RecyclerView recyclerView, boolean isSuper) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        // A more holder coming on screen triggers a load: isUploadMore picks the top direction,
        // otherwise the bottom.
        if (holder instanceof RecyclerMoreHolder) {
            if (((RecyclerMoreHolder) holder).isUploadMore) {
                callUpMore();
            } else {
                callBottomMore();
            }
        }
        // Set on each attach and cleared on detach, so only on-screen holders keep it; a listener
        // set later reaches a holder only on its next attach.
        if (itemClickListener != null) {
            holder.setOnItemClickListener(itemClickListener);
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseRecyclerHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (itemClickListener != null) {
            holder.removeItemClickListener();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions give null here, which maps to view type 0.
        BaseItem baseItem = (BaseItem) getItem(position);
        if (baseItem != null) {
            return baseItem.itemType;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {

    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public Object getItem(int position) {
        // Returns null for a null list or any position outside 0..size-1 instead of throwing.
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private void callBottomMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onBTMore();
        }
    }

    private void callUpMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onUpMore();
        }
    }

    public void setItems(List<BaseItem> items) {
        this.items = items;
    }

    /**
     * True only while a RecyclerListView is dragging or settling; any other RecyclerView gives
     * false.
     */
    protected boolean isScroll() {
        if(recyclerView != null && recyclerView instanceof RecyclerListView) {
            return ((RecyclerListView)recyclerView).isScrolling();
        }
        return false;
    }

    /**
     * Clears only the load-more listener, so more holders attached afterwards request nothing; the
     * click listener stays.
     */
    public void detach() {
        loadMoreListener = null;
    }

    @Deprecated
    protected String getCacheDir() {
        return null;
    }
}
