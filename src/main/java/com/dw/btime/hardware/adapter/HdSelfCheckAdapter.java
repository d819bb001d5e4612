/*
 * Renders a self-check list in which every row, whatever its view type, uses the
 * HdSelfCheckViewHolder layout and is bound from an HdSelfCheckItem.
 */
package com.dw.btime.hardware.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.hardware.holder.HdSelfCheckViewHolder;
import com.dw.btime.hardware.model.HdSelfCheckItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdSelfCheckAdapter extends BaseRecyclerAdapter{

    public HdSelfCheckAdapter(RecyclerView view) {
        super(view);
    }
    public HdSelfCheckAdapter(RecyclerView view, boolean hasShadow) {
        super(view, hasShadow);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is ignored, so every item in the list must be an HdSelfCheckItem or the cast
        // during binding throws.
        View view = inflater.inflate(HdSelfCheckViewHolder.getLayoutId(), parent, false);
        return new HdSelfCheckViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The base bind has already run, and this cast applies to every position.
        HdSelfCheckItem checkItem = (HdSelfCheckItem)getItem(position);
        HdSelfCheckViewHolder viewHolder = (HdSelfCheckViewHolder)holder;
        viewHolder.setInfo(checkItem);
    }

    @Override
    public String getCacheDir() {
        // No cache directory is supplied.
        return null;
    }
}
