/*
 * Lists repeat options for an alarm, where every row, whatever its view type, uses an
 * HdAlarmRepeatViewHolder bound to an HdRepeatItem. A full bind runs the superclass bind and then
 * sets all of the row's info. A bind with a non-empty payload only calls notifyFlag, so the row's
 * flag is redrawn without a full rebind.
 */
package com.dw.btime.hardware.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.hardware.holder.HdAlarmRepeatViewHolder;
import com.dw.btime.hardware.model.HdRepeatItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

import java.util.List;

public class HdAlarmRepeatAdapter extends BaseRecyclerAdapter{

    public HdAlarmRepeatAdapter(RecyclerView rv) {
        super(rv);
    }

    public HdAlarmRepeatAdapter(RecyclerView rv, boolean hasLoading) {
        super(rv, hasLoading);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // There is no view-type check, so every list item must be an HdRepeatItem or the cast
        // during binding fails.
        View v = inflater.inflate(HdAlarmRepeatViewHolder.getLayoutId(), parent, false);
        return new HdAlarmRepeatViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        HdAlarmRepeatViewHolder h = (HdAlarmRepeatViewHolder) holder;
        h.setInfo((HdRepeatItem)getItem(position));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position, List<Object> payloads) {
            if(payloads != null && payloads.size()>0){
                HdAlarmRepeatViewHolder h = (HdAlarmRepeatViewHolder)holder;
                h.notifyFlag((HdRepeatItem)getItem(position));
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
    }

    @Override
    public String getCacheDir() {
        return null;
    }
}
