/*
 * Shows a list of Wi-Fi entries in which every row uses the single HdWifiViewHolder layout,
 * whatever its view type. A full bind passes each item together with a flag for whether it is the
 * last row. A bind that carries payloads only refreshes the row's selection through notifySelect.
 */
package com.dw.btime.hardware.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.hardware.holder.HdWifiViewHolder;
import com.dw.btime.hardware.model.HdWifiItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

import java.util.List;

public class HdWifiAdapter extends BaseRecyclerAdapter {
    public HdWifiAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    /**
     * The showMoreClick flag is forwarded unchanged to the base adapter.
     */
    public HdWifiAdapter(RecyclerView recyclerView, boolean showMoreClick) {
        super(recyclerView, showMoreClick);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(HdWifiViewHolder.getLayoutId(), parent, false);
        HdWifiViewHolder holder = new HdWifiViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        HdWifiViewHolder wifiViewHolder = (HdWifiViewHolder) holder;
        HdWifiItem hdWifiItem = (HdWifiItem) getItem(position);
        // The last-row flag is true for one position only: with 5 items, only position 4 gets
        // true.
        wifiViewHolder.setWifi(hdWifiItem, position == getItemCount() - 1);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position, List<Object> payloads) {
        // Any non-empty payload list counts as a selection-only update; the payload objects
        // themselves are never read.
        if (payloads != null && payloads.size()> 0){
            HdWifiViewHolder wifiViewHolder = (HdWifiViewHolder) holder;
            HdWifiItem baseItem = (HdWifiItem) getItem(position);
            wifiViewHolder.notifySelect(baseItem);
        } else {
            // Null or empty payloads fall back to the base handling for a full bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public String getCacheDir() {
        return null;
    }
}
