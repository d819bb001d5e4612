/*
 * A LinearLayout that passes its own touch events to a GestureDetector and reports vertical flings
 * to the slide listener, using BTDatePickerSlideHelper's thresholds. The detector is created in
 * onFinishInflate, so a layout built in code without inflation never reports flings. Because
 * onTouchEvent always returns true, the layout receives the whole gesture.
 */
package com.dw.btime.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

//只处理上下滑, 点击不处理
public class BTDateWeekLayout extends LinearLayout {
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // The value returned here does not affect onTouchEvent, which returns true either way.
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (BTDatePickerSlideHelper.isVertical(e1, e2)) {
                if (BTDatePickerSlideHelper.isSlideDown(e1, e2)) {
                    if (slideListener != null) {
                        return slideListener.onSlideDown();
                    }
                } else if (BTDatePickerSlideHelper.isSlideUp(e1, e2)) {
                    if (slideListener != null) {
                        return slideListener.onSlideUp();
                    }
                }
            }
            return false;
        }
    };
    private GestureDetector gestureDetector;
    private OnBTDatePickerSlideListener slideListener;

    public BTDateWeekLayout(Context context) {
        super(context);
    }

    public BTDateWeekLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BTDateWeekLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for ACTION_DOWN is what keeps the MOVE and UP events coming; without it
        // the detector could never see a complete fling. super.onTouchEvent is never called, so
        // the layout performs no clicks of its own.
        if (null != gestureDetector) {
            gestureDetector.onTouchEvent(event);
        }
        //always consume the touch event
        return true;
    }

    public void setBtDatePickerSlideListener(OnBTDatePickerSlideListener listener){
        this.slideListener = listener;
    }
}
