/*
 * Makes a web view act as a nested-scrolling child, so a parent that supports nested scrolling can
 * take part of each vertical drag before and after the page scrolls. onTouchEvent feeds a
 * VelocityTracker, opens a vertical nested scroll on ACTION_DOWN, offers each move's delta to the
 * parent through dispatchNestedPreScroll and dispatchNestedScroll, and ends the nested scroll when
 * the gesture ends. The NestedScrollingChild methods all pass straight through to one
 * NestedScrollingChildHelper. Because the parent may move this view on screen during a drag, the
 * event handed to the web view is a shifted copy. skipOnTouch lets other code withhold the rest of
 * the current gesture from the web view.
 */
package com.dw.btime.view;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class NestedScrollWebView extends WebViewEx implements NestedScrollingChild {
    public static final String TAG = "NestedScrollWebView";

    private Scroller scroller;
    private int lastY;
    private VelocityTracker velocityTracker;
    private NestedScrollingChildHelper nestedHelper;
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    /**
     * Total vertical distance the parent has moved this view during the current gesture; it is
     * reset on ACTION_DOWN and added to each copied event.
     */
    private int scrollOffsetY;
    /**
     * Set by skipOnTouch; while it is set, moves still drive nested scrolling but are not given to
     * the web view. It is cleared on the next ACTION_DOWN or when the gesture ends.
     */
    private boolean skipTouch;

    public NestedScrollWebView(Context context) {
        super(context);
        initView();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Quintic ease-out curve, f(t) = (t - 1)^5 + 1: it starts fast and settles slowly. For
        // example, t = 0.5 gives -0.03125 + 1 = 0.96875.
        scroller = new Scroller(getContext(), new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                input -= 1.0f;
                return input * input * input * input * input + 1.0f;
            }

        });
        // Returning true marks every long press as handled by this listener.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // The helper holds the nested-scroll state for this view, so it must exist before
        // setNestedScrollingEnabled is called.
        nestedHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A copy of the event, shifted by the view's accumulated offsets, so the original event is
        // not altered by those offsets.
        MotionEvent vt = MotionEvent.obtain(event);
        float vX = 0;
        float vY = 0;
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(event);
                break;

            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(event);
                break;

            case MotionEvent.ACTION_UP:
                // Velocity is measured in pixels per second and capped at the platform's maximum
                // fling speed; the tracker is then recycled because the gesture is over.
                velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity());
                vX = velocityTracker.getXVelocity();
                vY = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                break;

            case MotionEvent.ACTION_CANCEL:
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }

        boolean returnValue = false;
        // A new gesture starts with no parent offset, so offsets from the previous drag do not
        // leak into it.
        if (action == MotionEvent.ACTION_DOWN) {
            scrollOffsetY = 0;
        }

        int curY = (int) event.getY();

        // Shifts the copy by the view's accumulated movement, so the web view sees coordinates as
        // if the view had stayed in place.
        vt.offsetLocation(0, scrollOffsetY);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                lastY = curY;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                returnValue = super.onTouchEvent(vt);
                skipTouch = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Positive dy means the finger moved up, which asks for content further down.
                int dy = lastY - curY;
                // The parent gets first claim on the delta; whatever it consumes is removed from
                // dy, and any window shift it causes is applied to the copy and added to the
                // running offset.
                if (dispatchNestedPreScroll(0, dy, scrollConsumed, scrollOffset)) {
                    dy -= scrollConsumed[1];
                    vt.offsetLocation(0, scrollOffset[1]);
                    scrollOffsetY += scrollOffset[1];
                }
                // lastY is kept in the view's pre-shift frame, so the parent's movement of the
                // view is not counted again as finger travel on the next move.
                lastY = curY - scrollOffset[1];
                int oldY = getScrollY();
                // The page cannot scroll above 0. For example, oldY = 10 and dy = -30 give
                // newScrollY = 0, dyConsumed = -10 and dyUnconsumed = -20, and the -20 is offered
                // to the parent.
                int newScrollY = Math.max(0, oldY + dy);
                int dyConsumed = newScrollY - oldY;
                int dyUnconsumed = dy - dyConsumed;
                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, scrollOffset)) {
                    lastY -= scrollOffset[1];
                    vt.offsetLocation(0, scrollOffset[1]);
                    scrollOffsetY += scrollOffset[1];
                }
                // While a skip is active, the move is still reported as handled, so the gesture
                // stays with this view.
                if (!skipTouch) {
                    returnValue = super.onTouchEvent(vt);
                } else {
                    returnValue = true;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A skipped gesture closes the nested scroll and sends the web view a synthetic
                // ACTION_CANCEL in place of the real end event.
                if (skipTouch) {
                    skipTouch = false;
                    stopNestedScroll();
                    // cancel the web view's own handling of the skipped gesture
                    MotionEvent event1 = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                            MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    super.onTouchEvent(event1);
                    event1.recycle();
                    returnValue = true;
                } else {
                    final int initVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
                    if (Math.abs(vX) >= initVelocity || Math.abs(vY) >= initVelocity) {
                        stopNestedScroll();
                        returnValue = super.onTouchEvent(vt);
                    } else {
                        stopNestedScroll();
                        returnValue = super.onTouchEvent(vt);
                    }
                }
                break;
        }
        vt.recycle();
        return returnValue;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * Marks the current gesture as skipped from the next move on; the argument is not read.
     */
    public void skipOnTouch(int bottom) {
        skipTouch = true;
    }
}
