/*
 * A RecyclerListView that blocks vertical scrolling of a ScrollSpeedLinearLayoutManger while a
 * finger is down, and unblocks it when the touch ends or is cancelled.
 */
package com.dw.btime.parenting.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dw.btime.view.recyclerview.RecyclerListView;

public class ParentingDisscussRecyclerView extends RecyclerListView {

    /**
     * Set only when the layout manager given is a ScrollSpeedLinearLayoutManger; otherwise touches
     * pass through unchanged.
     */
    private ScrollSpeedLinearLayoutManger scrollLayoutManager;

    public ParentingDisscussRecyclerView(Context context) {
        super(context);
    }

    public ParentingDisscussRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof ScrollSpeedLinearLayoutManger){
            scrollLayoutManager = (ScrollSpeedLinearLayoutManger) layout;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (scrollLayoutManager != null){
            switch (e.getAction()) {
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_DOWN:
                    scrollLayoutManager.setCanVerticalScroll(false);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    scrollLayoutManager.setCanVerticalScroll(true);
                    break;
            }
        }

        // The event still reaches the parent's handling after the flag is set, so normal touch
        // processing continues.
        return super.onTouchEvent(e);
    }
}
