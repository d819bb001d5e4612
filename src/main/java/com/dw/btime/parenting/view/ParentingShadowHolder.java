/*
 * Recycler holder that binds no data; its row shows the given view exactly as inflated.
 */
package com.dw.btime.parenting.view;

import android.view.View;

import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class ParentingShadowHolder extends BaseRecyclerHolder {
    public ParentingShadowHolder(View v) {
        super(v);
    }
}
