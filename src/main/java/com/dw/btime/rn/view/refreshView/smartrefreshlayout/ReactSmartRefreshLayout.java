/*
 * Adapts the smart refresh layout for React Native by deciding, for each touch event, whether the
 * pull gesture may be intercepted. When interception happens, it tells React Native that a native
 * gesture has started. A horizontal drag past the system touch slop blocks interception for the
 * rest of that gesture, so children that scroll sideways keep their touches. A child's request to
 * disallow interception is passed only to the parent.
 */
package com.dw.btime.rn.view.refreshView.smartrefreshlayout;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.dw.btime.rn.view.fresh.SmartRefreshLayout;
import com.facebook.react.uimanager.events.NativeGestureUtil;

public class ReactSmartRefreshLayout extends SmartRefreshLayout {
    private boolean isLaidOut = false;
    private boolean isIntercepting = false;
    private float initialOffset = 0;

    private float downX;
    private int touchSlop;
    private boolean isGestureBlocked;
    public ReactSmartRefreshLayout(Context context) {
        super(context);
        // This is the distance in pixels, scaled to the display, that a finger must move before
        // the motion counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (!isLaidOut) {
            isLaidOut = true;
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Super is not called, so the superclass's own handling of this request is skipped and
        // only ancestors receive it.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // isGestureAllowed runs first, so downX and the block flag are updated on every event,
        // even on events the superclass would decline.
        if (isGestureAllowed(ev) && super.onInterceptTouchEvent(ev)) {
            NativeGestureUtil.notifyNativeGestureStarted(this, ev);
            return true;
        }
        return false;
    }

    // Once a horizontal move exceeds the touch slop, interception stays off until the next down event.
    private boolean isGestureAllowed(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                isGestureBlocked = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float dx = Math.abs(ev.getX() - downX);
                // For example, with touchSlop 16 and downX 100, a move to x 120 gives dx 20 and
                // blocks the gesture. A later move back to x 105 stays blocked because the flag is
                // already set.
                if (isGestureBlocked || dx > touchSlop) {
                    isGestureBlocked = true;
                    return false;
                }
                break;
        }
        return true;
    }
}
