/*
 * Renders hot keywords into grid cells and logs their impressions. Each time a cell attaches to
 * the window, onViewAttachedToWindow reports its ad track list with code 1 and a "View" event, so
 * scrolling a cell back into view logs it again. Binding colours the title by its highlight flag
 * and hides the divider in every third cell, matching the fragment's three-column grid.
 */
package com.dw.btime.treasury.search.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class SearchHotKeyAdapter extends BaseRecyclerAdapter {

    private String pageName;
    private Context context;

    public SearchHotKeyAdapter(String pageName,RecyclerView recyclerView,Context context) {
        super(recyclerView);
        this.pageName = pageName;
        this.context = context;
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof HotKeyHolder) {
            // The position can be -1 while the adapter is updating; the bounds check below rejects
            // it.
            int pos = holder.getAdapterPosition();
            if (items != null && pos >= 0
                    && pos < items.size()) {
                BaseItem item = items.get(pos);
                if (item instanceof HotKeyItem) {
                    AdMonitor.addMonitorLog(context,
                            ((HotKeyItem) item).trackApiList, 1);
                    AliAnalytics.logParentingV3(pageName, "View",
                            ((HotKeyItem) item).logTrackInfo);
                }
            }
        }
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_hotkey_item, parent, false);
        return new HotKeyHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (items != null && position >= 0
                && position < items.size()) {
            BaseItem item = items.get(position);
            // Items that are not HotKeyItem leave the holder unbound.
            if ((item instanceof HotKeyItem) && holder instanceof HotKeyHolder) {
                HotKeyHolder bottomHolder = (HotKeyHolder) holder;
                bottomHolder.bind((HotKeyItem) item,context);
            }
        }
    }

    @Override
    public String getCacheDir() {
        return null;
    }

    static class HotKeyHolder extends BaseRecyclerHolder{
        private MonitorTextView textView;
        private View divider;

        public HotKeyHolder(View itemView) {
            super(itemView);
            textView = (MonitorTextView) itemView.findViewById(R.id.search_list_item_text);
            divider = itemView.findViewById(R.id.hot_key_line);
        }

        public void bind(HotKeyItem item,Context context){
            textView.setText(item.title);
            if(item.isHighLight){
                // Both branches set a colour, so a recycled holder does not keep the previous
                // cell's highlight.
                textView.setTextColor(context.getResources().getColor(R.color.Y2));
            }else{
                textView.setTextColor(Color.parseColor("#333333"));
            }

            // Positions 2, 5, 8… give (pos + 1) % 3 == 0 and hide the divider; position 0 gives 1
            // and shows it. A position of -1 gives 0 and also hides it.
            if ((getAdapterPosition() + 1) % 3 == 0) {
                BTViewUtils.setViewInVisible(divider);
            } else {
                BTViewUtils.setViewVisible(divider);
            }
        }
    }
}
