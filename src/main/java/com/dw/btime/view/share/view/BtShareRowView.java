/*
 * Share row whose items are channels: it inflates the channel item layout and binds each code
 * through BtShareViewHolder, using the row's current style.
 */
package com.dw.btime.view.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.view.share.holder.BtBaseShareViewHolder;
import com.dw.btime.view.share.holder.BtShareViewHolder;

//BtShareRowView实现，包含分享渠道
public class BtShareRowView extends BtBaseShareRowView {

    public BtShareRowView(Context context) {
        super(context);
    }

    public BtShareRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BtShareRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates against getContainerView() rather than parent. The base passes that same container,
     * so the child gets LinearLayout params without being attached.
     */
    @Override
    public BtBaseShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View child = LayoutInflater.from(getContext()).inflate(BtShareViewHolder.getLayoutId(), getContainerView(), false);
        return new BtShareViewHolder(child);
    }

    @Override
    public void onBindViewHolder(BtBaseShareViewHolder holder, final int viewType) {
         if (holder instanceof BtShareViewHolder) {
             ((BtShareViewHolder) holder).setInfo(mStyle, viewType);
         }
    }

}
