/*
 * FrameLayout that hands its decision to intercept child touch events to an optional listener;
 * with no listener set, FrameLayout's default interception applies.
 */
package com.dw.btime.bpgnt.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class InterceptFrameLayout extends FrameLayout {

    private BTDatePickerNewView.OnInterceptTouchListener touchListener;

    public InterceptFrameLayout(Context context) {
        super(context);
    }

    public InterceptFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            // The listener's result replaces the default entirely, so returning true routes the
            // rest of the gesture to this layout instead of to its children.
            return touchListener.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setInterceptTouchListener(BTDatePickerNewView.OnInterceptTouchListener touchListener) {
        this.touchListener = touchListener;
    }
}
