/*
 * Lets a RecyclerView's vertical scrolling be switched off by making canScrollVertically report
 * false; the && keeps the base answer, so a horizontal layout stays false either way.
 */
package com.dw.btime.parenting.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager whose vertical scrolling can be switched off.
 */
public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {
    private boolean canVerticalScroll = true;

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
    }

    public void setCanVerticalScroll(boolean canVerticalScroll) {
        this.canVerticalScroll = canVerticalScroll;
    }

    @Override
    public boolean canScrollVertically() {
        return canVerticalScroll && super.canScrollVertically();
    }
}
