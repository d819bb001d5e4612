/*
 * Turns vertical flings on a bound view into slide-down or slide-up callbacks. binderSlider must
 * be called first: it builds the GestureDetector from the view's context and installs this object
 * as the view's touch listener, and until then onTouch returns false. The static tests, which
 * BTDateWeekLayout also uses, need vertical travel to beat horizontal by more than 10 px and to
 * exceed 30 px in one direction. The slide listener's return value becomes the fling result, which
 * onTouch passes back to consume the event.
 */
package com.dw.btime.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class BTDatePickerSlideHelper implements View.OnTouchListener {
    private OnBTDatePickerSlideListener slideListener;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Example: down at (100, 200) and up at (120, 260) gives 20 + 10 < 60, so the fling is
        // vertical; 260 - 200 = 60 > 30, so onSlideDown is called. Without a listener the fling
        // returns false.
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (BTDatePickerSlideHelper.isVertical(e1, e2)) {
                if (BTDatePickerSlideHelper.isSlideDown(e1, e2)){
                    if(slideListener != null){
                        return slideListener.onSlideDown();
                    }
                } else if (BTDatePickerSlideHelper.isSlideUp(e1, e2)){
                    if(slideListener != null){
                        return slideListener.onSlideUp();
                    }
                }
            }
            return false;
        }
    };
    private GestureDetector gestureDetector;

    /**
     * Replaces any touch listener the view already had.
     */
    public void binderSlider(View view){
        gestureDetector = new GestureDetector(view.getContext(), gestureListener);
        view.setOnTouchListener(this);
    }

    public void setBtDatePickerSlideListener(OnBTDatePickerSlideListener listener){
        this.slideListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector != null && gestureDetector.onTouchEvent(event);
    }

    public static boolean isSlideDown(MotionEvent e1 , MotionEvent e2){
        boolean result = false;
        if(e1 != null && e2 != null){
            float y1 = e1.getY();
            float y2 = e2.getY();
            // Strictly greater, so a drop of exactly 30 px is not a slide.
            if(y2 - y1 > 30){
                result = true;
            }
        }
        return result;
    }

    public static boolean isSlideUp(MotionEvent e1 , MotionEvent e2){
        boolean result = false;
        if(e1 != null && e2 != null){
            float y1 = e1.getY();
            float y2 = e2.getY();
            if(y1 - y2 > 30){
                result = true;
            }
        }
        return result;
    }

    public static boolean isVertical(MotionEvent e1, MotionEvent e2){
        boolean result = false;
        if(e1 != null && e2 != null){
            float x1 = e1.getX();
            float x2 = e2.getX();
            float y1 = e1.getY();
            float y2 = e2.getY();
            // The 10 px margin rejects diagonal flings; for example, dx 50 and dy 55 gives 60 <
            // 55, which is false. Null events also give false.
            if(Math.abs(x2 - x1) + 10 < Math.abs(y2 - y1)){
                result = true;
            }
        }
        return result;
    }
}
