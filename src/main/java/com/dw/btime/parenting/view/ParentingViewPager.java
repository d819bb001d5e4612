/*
 * A ViewPager whose touch paging can be turned off. With touchIntercept false, both touch methods
 * return false without calling ViewPager, so the pager neither takes touches from its pages nor
 * swipes; code can still change pages.
 */
package com.dw.btime.parenting.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Tab pager of the parenting page; paging by touch is switched off while touchIntercept is false.
 */
public class ParentingViewPager extends ViewPager {
    private boolean touchIntercept = true;

    public ParentingViewPager(Context context) {
        super(context);
    }

    public ParentingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchIntercept(boolean touchIntercept) {
        this.touchIntercept = touchIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touchIntercept && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return touchIntercept && super.onTouchEvent(ev);
    }
}
