/*
 * Contract for a row that is filled from action ids in a given style and that builds and binds one
 * view holder per item.
 */
package com.dw.btime.view.share.view;

import android.view.ViewGroup;

import com.dw.btime.view.share.holder.BtBaseShareViewHolder;

public interface IShareRowView {
    void setInfo(int style, int... actions);

    BtBaseShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(BtBaseShareViewHolder viewHolder, int position);
}
