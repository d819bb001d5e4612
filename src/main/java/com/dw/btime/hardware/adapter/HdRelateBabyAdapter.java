/*
 * Lists the babies a device can be related to, with two kinds of tip rows (types 1 and 2) and baby
 * rows (type 3). Only baby rows are bound with data. Each gets its Common.BabyItem, whether it is
 * the last row, and the adapter's mode. A partial bind updates only the selection mark, from the
 * item's isSelected flag.
 */
package com.dw.btime.hardware.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.hardware.holder.HdBabyViewHolder;
import com.dw.btime.hardware.holder.RelateBabyBindTipViewHolder;
import com.dw.btime.hardware.holder.RelateBabyTipViewHolder;
import com.dw.btime.view.Common;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.List;

public class HdRelateBabyAdapter extends BaseRecyclerAdapter{

    /**
     * Set only by the constructor taking a RecyclerListView; the other constructors leave it 0. It
     * is passed unchanged to every baby row.
     */
    private int mode;

    public HdRelateBabyAdapter(RecyclerView view) {
        super(view);
    }
    public HdRelateBabyAdapter(RecyclerView view, boolean hasShadow) {
        super(view, hasShadow);
    }

    public HdRelateBabyAdapter(RecyclerListView view, int mode) {
        super(view);
        this.mode = mode;
    }


    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1: {
                View view = inflater.inflate(RelateBabyTipViewHolder.getLayoutId(), parent, false);
                return new RelateBabyTipViewHolder(view);
            }
            case 2: {
                View view = inflater.inflate(RelateBabyBindTipViewHolder.getLayoutId(), parent, false);
                return new RelateBabyBindTipViewHolder(view);
            }
            case 3: {
                View view = inflater.inflate(HdBabyViewHolder.getLayoutId(), parent, false);
                return new HdBabyViewHolder(view);
            }
        }
        // Other view types come from the base adapter.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int itemViewType = getItemViewType(position);
        if (itemViewType == 3 ) {
            Common.BabyItem babyItem = (Common.BabyItem)getItem(position);
            HdBabyViewHolder viewHolder = (HdBabyViewHolder)holder;
            // The last-row flag is true only for the final position; for example, position 4 of 5
            // items.
            viewHolder.setInfo(babyItem, position == getItemCount()-1, mode);
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position, List<Object> payloads) {
        int itemViewType = getItemViewType(position);
        // Any non-empty payload counts as a selection change, and its contents are not read.
        if (itemViewType == 3 && payloads.size() > 0) {
            Common.BabyItem babyItem = (Common.BabyItem)getItem(position);
            HdBabyViewHolder viewHolder = (HdBabyViewHolder)holder;
            viewHolder.setSelectBaby(babyItem.isSelected);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public String getCacheDir() {
        // No cache directory is supplied.
        return null;
    }
}
