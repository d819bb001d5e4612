/*
 * Share row whose items are extra actions: it inflates the action item layout and binds each code
 * through BtShareActionViewHolder, using the style the base stored in setInfo.
 */
package com.dw.btime.view.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.view.share.holder.BtBaseShareViewHolder;
import com.dw.btime.view.share.holder.BtShareActionViewHolder;

public class BtShareActionRowView extends BtBaseShareRowView {

    public BtShareActionRowView(Context context) {
        super(context);
    }

    public BtShareActionRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BtShareActionRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * parent is the base class's container. attachToRoot false leaves adding the view to the base,
     * which adds it after binding and wiring clicks.
     */
    @Override
    public BtBaseShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View child = LayoutInflater.from(getContext()).inflate(BtShareActionViewHolder.getLayoutId(), parent, false);
        return new BtShareActionViewHolder(child);
    }

    /**
     * Holders of any other class are ignored and stay unbound.
     */
    @Override
    public void onBindViewHolder(BtBaseShareViewHolder holder, final int viewType) {
        if (holder instanceof BtShareActionViewHolder) {
            ((BtShareActionViewHolder) holder).setInfo(mStyle, viewType);
        }
     }

}
