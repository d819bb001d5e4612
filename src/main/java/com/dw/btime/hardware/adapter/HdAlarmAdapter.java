/*
 * Lists alarms with their on/off switches plus a tip row, and lets a changed alarm be refreshed in
 * place through a payload bind. View type 1 is an alarm row bound to an HdAisAlarmItem, type 2 is
 * a tip row, and any other type is created by the superclass. The listener set through
 * registerOnClockSwitchListener is handed to each alarm row at bind time.
 */
package com.dw.btime.hardware.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.hardware.holder.HdAlarmTipViewHolder;
import com.dw.btime.hardware.holder.HdAlarmViewHolder;
import com.dw.btime.hardware.model.ai.HdAisAlarmItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

import java.util.List;

public class HdAlarmAdapter  extends BaseRecyclerAdapter {
    public static final int S_MODE_NORMAL = 1;
    public static final int S_MODE_EDIT = 2;

    public static int mode = S_MODE_NORMAL;
    /**
     * Read at bind time, so it should be registered before rows are bound; a row bound earlier
     * keeps whatever listener, possibly null, was set then.
     */
    public HdAlarmViewHolder.OnClockSwitchListener mOnClockSwitchListener;

    public HdAlarmAdapter(RecyclerView rv) {
        super(rv);
    }

    public HdAlarmAdapter(RecyclerView rv, boolean hasLoading) {
        super(rv, hasLoading);
    }

    public void registerOnClockSwitchListener(HdAlarmViewHolder.OnClockSwitchListener onClockSwitchListener) {
        mOnClockSwitchListener = onClockSwitchListener;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType){
            // alarm item
            case 1:{
                View v = inflater.inflate(HdAlarmViewHolder.getLayoutId(), parent, false);
                return new HdAlarmViewHolder(v);
            }
            // tip item
            case 2:{
                View v = inflater.inflate(HdAlarmTipViewHolder.getLayoutId(), parent, false);
                return new HdAlarmTipViewHolder(v);
            }
            default:
                break;
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // Tip rows receive only this superclass bind; nothing below gives them item data.
        super.onBindViewHolder(holder, position);
        int type = getItemViewType(position);
        switch (type){
            case 1:{
                HdAlarmViewHolder h = (HdAlarmViewHolder) holder;
                h.setInfo((HdAisAlarmItem)getItem(position), mOnClockSwitchListener);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position, List<Object> payloads) {
        int type = getItemViewType(position);
        // Rows other than alarms always take the superclass path, whatever the payload.
        if(type != 1){
            super.onBindViewHolder(holder, position, payloads);
        }else {
            // A non-empty payload marks a partial update: only the alarm's item info is refreshed
            // through setItemInfo, and the switch listener is not passed again.
            if(payloads != null && payloads.size()>0){
                HdAlarmViewHolder h = (HdAlarmViewHolder)holder;
                h.setItemInfo((HdAisAlarmItem)getItem(position));
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }
    }

    @Override
    public String getCacheDir() {
        return null;
    }
}
