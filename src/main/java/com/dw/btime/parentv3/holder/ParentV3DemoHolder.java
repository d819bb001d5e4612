/*
 * Holder for a row that needs no binding; it only wraps its item view.
 */
package com.dw.btime.parentv3.holder;

import android.view.View;

import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class ParentV3DemoHolder extends BaseRecyclerHolder {

    public ParentV3DemoHolder(View itemView) {
        super(itemView);
    }
}
