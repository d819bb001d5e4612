/*
 * Lists audio choices for an alarm, separated by divider rows. Type 1 binds an HdAisAudioItem to
 * an HdAlarmAudioViewHolder, type 2 binds an HdDividerItem to a divider holder, and any other type
 * is created and bound by the superclass. An audio row notified with a non-empty payload is
 * refreshed in place through the holder's notifyItem instead of a full bind.
 */
package com.dw.btime.hardware.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.hardware.holder.HdAlarmAudioViewHolder;
import com.dw.btime.hardware.holder.HdDividerViewHolder;
import com.dw.btime.hardware.model.HdAisAudioItem;
import com.dw.btime.hardware.model.HdDividerItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

import java.util.List;

public class HdAlarmAudioAdapter  extends BaseRecyclerAdapter {

    public HdAlarmAudioAdapter(RecyclerView rv) {
        super(rv);
    }

    public HdAlarmAudioAdapter(RecyclerView rv, boolean hasLoading) {
        super(rv, hasLoading);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType){
            // audio item
            case 1:{
                View v = inflater.inflate(HdAlarmAudioViewHolder.getLayoutId(), parent, false);
                return new HdAlarmAudioViewHolder(v);
            }
            // divider item
            case 2:{
                View v = inflater.inflate(HdDividerViewHolder.getLayoutId(), parent, false);
                return new HdDividerViewHolder(v);
            }
            default:
                break;
        }
        // Types other than 1 and 2 get whatever holder the superclass creates.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // The superclass bind runs only for unknown types, so audio and divider rows are bound
        // solely by their own holders.
        int type = getItemViewType(position);
        switch (type){
            case 1:{
                HdAlarmAudioViewHolder h = (HdAlarmAudioViewHolder) holder;
                h.setInfo((HdAisAudioItem)getItem(position));
            }
            break;
            case 2:{
                HdDividerViewHolder h = (HdDividerViewHolder) holder;
                h.setInfo((HdDividerItem)getItem(position));
            }
            break;
            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position, List<Object> payloads) {
        int type = getItemViewType(position);
        // Only audio rows support the partial refresh; dividers and other rows always go through
        // the superclass, whatever the payload.
        if(type != 1){
            super.onBindViewHolder(holder, position, payloads);
        }else {
            if(payloads != null && payloads.size()>0){
                HdAlarmAudioViewHolder h = (HdAlarmAudioViewHolder)holder;
                h.notifyItem((HdAisAudioItem)getItem(position));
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
