/*
 * Adapts a list of BaseItem to a RecyclerView by forwarding holder creation and binding to an
 * IAdapter callback, while the view type comes from each item's itemType. A null list counts as
 * empty, and an out-of-range position yields a null item.
 */
package com.dw.btime.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter {
    public interface IAdapter {
        RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) ;
        void onBindHolder(RecyclerView.ViewHolder holder, BaseItem item, int position);
    }

    private List<BaseItem> items;
    private IAdapter adapter;

    public RecyclerAdapter(List<BaseItem> items, IAdapter adapter) {
        this.items = items;
        this.adapter = adapter;
    }

    /**
     * Replaces only the list reference. No notify call is made here, so the RecyclerView sees the
     * change only after a later notify.
     */
    public void setItems(List<BaseItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.adapter != null ? adapter.onCreateHolder(parent, viewType) : null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (this.adapter != null) {
            // The item is looked up through the bounds-checked getItem, so the callback may
            // receive null.
            this.adapter.onBindHolder(holder, (BaseItem)getItem(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        if (this.items == null || position < 0 || position >= this.items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        BaseItem item = (BaseItem)getItem(position);
        // -1 marks a position with no item.
        return item == null ? -1 : item.itemType;
    }
}
