/*
 * Horizontal scroll view for the audio timeline. Touch scrolling works only after
 * setCanScroll(true), and scroll changes are reported to the listener only while a finger is down,
 * so scrolling done by code is not reported.
 */
package com.dw.btime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class NewActAudioScrollView extends HorizontalScrollView {
    private OnNewActScrollListener scrollListener;
    private boolean canScroll = false;
    private boolean touching = false;
    public NewActAudioScrollView(Context context) {
        super(context);
    }

    public NewActAudioScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewActAudioScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the touch unconsumed, so no drag or fling can start while
        // scrolling is disabled.
        if (!canScroll){return false;}
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            touching = true;
        }else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
            touching = false;
        }
        return super.onTouchEvent(ev);
    }

    public void reset() {
        scrollTo(0, 0);
    }

    public void setScrollListener(OnNewActScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // touching is cleared on UP and CANCEL, so fling motion after release and scrollBy calls
        // from code do not reach the listener.
        if (touching && scrollListener != null) {scrollListener.onScrolled(l);}
    }

    public interface OnNewActScrollListener{
        void onScrolled(int scrollX);
    }
}
