/*
 * ViewPager that claims a drag as soon as it is mostly horizontal and otherwise leaves the
 * decision to ViewPager's own intercept logic.
 */
package com.dw.btime.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LifeViewPager extends ViewPager {
    private int downX;
    private int downY;

    public LifeViewPager(Context context) {
        super(context);
    }

    public LifeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            int action = ev.getAction();
            int moveY;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) ev.getX();
                    downY = (int) ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveY = (int) ev.getY();
                    int offsetY = moveY - downY;
                    // Intercepts once the finger has moved over 100px sideways from the down point
                    // while staying under 60px vertically. A move of 120px sideways and 30px
                    // vertically is claimed, and one of 120px sideways and 80px vertically falls
                    // through to super.
                    if (Math.abs(ev.getX() - downX) > 100.0F && Math.abs(offsetY) < 60) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

}
