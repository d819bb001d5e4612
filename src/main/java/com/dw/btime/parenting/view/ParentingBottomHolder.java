/*
 * Row holder that only wraps its item view, with no view lookups and no data binding.
 */
package com.dw.btime.parenting.view;

import android.view.View;

import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class ParentingBottomHolder extends BaseRecyclerHolder {

    public ParentingBottomHolder(View itemView) {
        super(itemView);
    }
}
