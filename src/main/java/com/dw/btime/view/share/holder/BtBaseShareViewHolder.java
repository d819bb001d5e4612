/*
 * Holds the root view of one share item that a row view adds.
 */
package com.dw.btime.view.share.holder;

import android.view.View;

public class BtBaseShareViewHolder {
    public View rootView;

    public BtBaseShareViewHolder(View container) {
        this.rootView = container;
    }
}
