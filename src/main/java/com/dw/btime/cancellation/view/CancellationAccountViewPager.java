/*
 * Stops swiping by never intercepting or handling touches, so pages change only when code such as
 * setCurrentItem moves them.
 */
package com.dw.btime.cancellation.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The warning pages move only through their buttons and back, not by swiping.
 */
public class CancellationAccountViewPager extends ViewPager {
    public CancellationAccountViewPager(Context context) {
        super(context);
    }

    public CancellationAccountViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here lets touches reach the buttons inside each page.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
