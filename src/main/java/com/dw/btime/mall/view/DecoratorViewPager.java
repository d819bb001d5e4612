/*
 * Decides, gesture by gesture, whether this pager or its parent handles a touch. On down the
 * parent is blocked from intercepting. Each move compares total travel from the down point and
 * keeps the block for sideways travel. Up or cancel lets the parent intercept again.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DecoratorViewPager extends ViewPager {

    private boolean moved;

    private float downX;
    private float downY;

    public DecoratorViewPager(final Context context) {
        super(context);
    }

    public DecoratorViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            //当有多指按住触摸屏触屏时,第一只手指按下的时候调用的事件是：MotionEvent.ACTION_DOWN,
            // 后面按下的手指做的操作都是同一个事件MotionEvent.ACTION_MOVE,只要在这个事件里面加以判断，就可以实现多点触屏的小功能。
            // 如在滑动控件，两只手指按住控件如果滑动，则会导致不能滑动。
            //换句话说:就是第一只手指触摸后就禁止父控件截获事件，使得后面的触摸事件都被viewPager获得。
            // 在MotionEvent.ACTION_UP或MotionEvent.ACTION_CANCEL时，恢复父去截获事件
            downX = event.getX();
            downY = event.getY();
            moved = false;
            getParent().requestDisallowInterceptTouchEvent(true);
        }else if(event.getAction() == MotionEvent.ACTION_MOVE){
            // Only the first move can release the parent for mostly vertical travel, e.g. dx 3 and
            // dy 10; after that, moved stays true and vertical moves leave the last request in
            // place.
            if(Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY)){
                // is moving sideways
                this.getParent().requestDisallowInterceptTouchEvent(true);
            } else if (!moved) {
                // is moving up down, and not moved before
                this.getParent().requestDisallowInterceptTouchEvent(false);
            }
            moved = true;
        }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.dispatchTouchEvent(event);
    }

}
