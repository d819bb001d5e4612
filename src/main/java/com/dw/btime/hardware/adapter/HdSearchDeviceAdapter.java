/*
 * Shows the results of a Bluetooth device search. Type 1 is a tip row and type 2 is a device row
 * built from a BluetoothDeviceItem; other types go to the base adapter. Only device rows get item
 * data in onBindViewHolder.
 */
package com.dw.btime.hardware.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.engine.Config;
import com.dw.btime.hardware.holder.HdSearchDeviceTipViewHolder;
import com.dw.btime.hardware.holder.HdSearchDeviceViewHolder;
import com.dw.btime.hardware.model.BluetoothDeviceItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdSearchDeviceAdapter extends BaseRecyclerAdapter {


    public HdSearchDeviceAdapter(RecyclerView view) {
        super(view);
    }


    @Override
    public String getCacheDir() {
        // Unlike the other adapters here, a real cache path is returned, taken from
        // Config.getTreasuryCachePath().
        return Config.getTreasuryCachePath();
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1: {
                View view = inflater.inflate(HdSearchDeviceTipViewHolder.getLayoutId(), parent, false);
                return new HdSearchDeviceTipViewHolder(view);
            }
            case 2: {
                View view = inflater.inflate(HdSearchDeviceViewHolder.getLayoutId(), parent, false);
                return new HdSearchDeviceViewHolder(view);
            }
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int itemType = getItemViewType(position);
        // Tip rows get only the base binding.
        if (itemType == 2) {
            HdSearchDeviceViewHolder viewHolder = (HdSearchDeviceViewHolder)holder;
            viewHolder.setInfo((BluetoothDeviceItem)getItem(position));
        }
    }

}
