/*
 * Binds recent-search strings to rows that each have a delete button. Every view type inflates the
 * same recent-item layout. Deletion is handed to the subclass through toDelHistory, and this class
 * never changes the item list itself.
 */
package com.dw.btime.treasury.search.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public abstract class SearchCategoryAdapter extends BaseRecyclerAdapter{

    public SearchCategoryAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_category_recent, parent, false);
        return new RecentHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Positions outside the current list, and items that are not CategoryItem, leave the
        // holder unbound.
        if (items != null && position >= 0
                && position < items.size()) {
            BaseItem item = items.get(position);
            if ((item instanceof CategoryItem)
                    && holder instanceof RecentHolder) {
                final RecentHolder bottomHolder = (RecentHolder) holder;
                final CategoryItem categoryItem = (CategoryItem) item;
                bottomHolder.bind(categoryItem.recentData);
                // The listener is set again on every bind, so a recycled row deletes the string of
                // the item it now shows, captured through the final local.
                bottomHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toDelHistory(categoryItem.recentData);
                    }
                });
            }
        }
    }

    @Override
    public String getCacheDir() {
        return null;
    }

    /**
     * Receives the row's text; removing the row and refreshing is up to the implementer, since the
     * adapter leaves items untouched.
     */
    public abstract void toDelHistory(String name);

    static class RecentHolder extends BaseRecyclerHolder{
        private MonitorTextView textView;
        private ImageView deleteButton;

        RecentHolder(View itemView) {
            super(itemView);
            textView = (MonitorTextView) itemView.findViewById(R.id.tv_search_category_recent_item);
            deleteButton = (ImageView) itemView.findViewById(R.id.iv_search_recent_item_del);
        }

        public void bind(String key){
            textView.setBTText(key);
        }
    }
}
