/*
 * Base view holder that reports clicks on its whole item view to an OnItemClickListener. It gives
 * subclasses shortcuts to the item view's resources, context and child views. It also offers empty
 * logging and font-change hooks for subclasses to override.
 */
package com.dw.btime.view.recyclerview;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dw.btime.util.BTViewUtils;

public class BaseRecyclerHolder extends RecyclerView.ViewHolder {
    public String logTrackInfo;

    protected boolean largeFont = false;

    public BaseRecyclerHolder(View itemView) {
        super(itemView);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener != null && itemView != null) {
            itemView.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so it follows later moves;
                    // getAdapterPosition gives NO_POSITION (-1) if the item has been removed.
                    listener.onItemClick(BaseRecyclerHolder.this, getAdapterPosition());
                }
            }, 500));
        }
    }

    /**
     * Called by the adapter on detach, so a recycled holder keeps no click listener.
     */
    public void removeItemClickListener() {
        if (itemView != null) {
            itemView.setOnClickListener(null);
        }
    }

    public void addClickLog() {

    }

    public void addViewLog() {

    }

    public void onFontChanged() {
    }

    protected Resources getResources() {
        return itemView.getResources();
    }

    protected Context getContext() {
        return itemView.getContext();
    }

    protected <T extends View> T findViewById(@IdRes int id) {
        return itemView.findViewById(id);
    }
}
