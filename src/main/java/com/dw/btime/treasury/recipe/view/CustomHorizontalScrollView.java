/*
 * Keeps horizontal drags inside this scroll view, hands the gesture back to ancestors at either
 * edge, and replays taps as clicks on its content. onInterceptTouchEvent asks ancestors not to
 * intercept once a drag is more horizontal than vertical. onTouchEvent releases the drag when one
 * of the first moves pushes past the start or end of the scroll range. Every event reaching
 * onTouchEvent also goes to a GestureDetector, whose single-tap handler finds the tapped child by
 * screen coordinates. The two touch methods share lastX and a count of checked moves.
 */
package com.dw.btime.treasury.recipe.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {

    private float lastX;
    private float downX;
    private float downY;

    private int touchMoveCount = 0;

    /**
     * onDown returns true so the detector keeps tracking and onSingleTapUp can fire. onTouchEvent
     * ignores the detector's results, so scrolling and flinging still reach HorizontalScrollView.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The single content child is checked first. If it is not clickable and is a
            // ViewGroup, its children are searched from the last index down, so the one drawn on
            // top wins when several overlap the tap.
            if (getChildCount() > 0) {
                View childAt = getChildAt(0);
                if (isTouchInView(e, childAt)) {
                    if (childAt.isClickable()) {
                        // From API 15 on, callOnClick runs only a listener that is set, and the
                        // call is skipped when there is none. Older versions use performClick.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            if (childAt.hasOnClickListeners()) {
                                childAt.callOnClick();
                            }
                        } else {
                            childAt.performClick();
                        }
                    } else if (childAt instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) childAt;
                        int childCount = viewGroup.getChildCount();
                        for (int i = childCount - 1; i >= 0; i--) {
                            View view = viewGroup.getChildAt(i);
                            if (isTouchInView(e, view)) {
                                if (view.isClickable()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                        if (view.hasOnClickListeners()) {
                                            view.callOnClick();
                                            return true;
                                        }
                                    } else {
                                        view.performClick();
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {


            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {


            return true;
        }
    });

    public CustomHorizontalScrollView(Context context) {
        this(context, null);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    lastX = ev.getX();
                    downY = ev.getY();
                    touchMoveCount = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentX = ev.getX();
                    float currentY = ev.getY();
                    // Compares total travel since the down event. For example, a down at (100,
                    // 100) and a move to (130, 110) gives 10 < 30, so the drag counts as
                    // horizontal and ancestors are told not to intercept.
                    if (Math.abs(currentY - downY) < Math.abs(currentX - downX)) {
                        requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Lifting or cancelling clears the request, so the next gesture starts with
                    // normal interception.
                    requestDisallowInterceptTouchEvent(false);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = ev.getX();
                    touchMoveCount = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only the first two moves are checked. Because lastX is not updated on moves,
                    // each check compares against the down point. Dragging right at scroll 0, or
                    // left at the full scroll range, returns false and clears the disallow request
                    // so an ancestor can take the gesture.
                    if (touchMoveCount < 2) {
                        if (ev.getX() - lastX > 0 && getScrollX() == 0) {
                            requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                        if (ev.getX() - lastX < 0 && getScrollX() == getScrollRange()) {
                            requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                        touchMoveCount++;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchMoveCount = 0;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onTouchEvent(ev);
    }

    public void scrollToEnd() {
        scrollTo(getScrollRange(), getScrollY());
    }

    /**
     * The child's width minus the space inside the padding, floored at 0. For example, a child of
     * 800 in a view of 400 with 20 padding on each side gives 800 - 360 = 440.
     */
    private int getScrollRange() {
        int scrollRange = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            scrollRange = Math.max(0,
                    child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
        }
        return scrollRange;
    }

    /**
     * Compares raw screen coordinates with the view's on-screen origin and measured size, and a
     * touch on an edge counts as inside.
     */
    private static boolean isTouchInView(MotionEvent event, View view) {
        if (view == null || event == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        if (event.getRawX() < location[0] || event.getRawX() > location[0] + width ||
                event.getRawY() < location[1] || event.getRawY() > location[1] + height) {
            return false;
        } else {
            return true;
        }
    }
}
