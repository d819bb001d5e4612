/*
 * Measures every child to the exact width of this view and lays the visible ones left to right, so
 * page n starts at n times the width and the horizontal scroll offset picks the page. A drag moves
 * that offset within the page range; on release a fling or the nearest half page chooses a target
 * that a Scroller animates to through computeScroll. mCurScreen is the single record of the
 * selected page, and the listener hears of it only when a snap changes it. The page range is
 * setPageCount's value when positive, else the child count.
 */
package com.dw.btime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, one page the width of the view each, and snaps to a page
 * when a horizontal drag or fling ends.
 */
public class ScrollLayout extends ViewGroup {

    public interface OnPageSelectedListener {
        void onPageSelected(int index);
    }

    /**
     * In pixels per second, matching the units set by computeCurrentVelocity(1000) on release.
     */
    private static final int SNAP_VELOCITY = 600;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private OnPageSelectedListener mPageSelectListener;
    private int mCurScreen;
    private int mPageCount;
    private float mLastMotionX;
    private boolean mDragging;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
        // Pulls the current page back into range: shrinking to 3 pages while on page 5 selects
        // page 2, and a count of 0 selects page 0.
        if (mCurScreen >= pageCount) {
            mCurScreen = Math.max(0, pageCount - 1);
        }
    }

    public int getPageCount() {
        return mPageCount;
    }

    public int getCurScreen() {
        return mCurScreen;
    }

    public void setPageSelectListener(OnPageSelectedListener listener) {
        mPageSelectListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            childHeight = Math.max(childHeight, child.getMeasuredHeight());
        }
        // With an exact height the size set by super.onMeasure stands; otherwise the tallest
        // child's height is offered to the spec.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(width, resolveSize(childHeight, heightMeasureSpec));
        }
        // Reapplies the offset of the current page, so a new width keeps the same page in view.
        scrollTo(mCurScreen * width, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int w = child.getMeasuredWidth();
                child.layout(left, 0, left + w, child.getMeasuredHeight());
                left += w;
            }
        }
    }

    private int pageTotal() {
        return mPageCount > 0 ? mPageCount : getChildCount();
    }

    /** Scrolls to page whichScreen (clamped) and reports it. */
    private void snapToScreen(int whichScreen) {
        // With 4 pages, -1 becomes 0 and 7 becomes 3.
        whichScreen = Math.max(0, Math.min(whichScreen, pageTotal() - 1));
        int dx = whichScreen * getWidth() - getScrollX();
        if (dx != 0) {
            // Animation time is twice the distance in ms, capped at 500: a 120-pixel move takes
            // 240 ms, a 1080-pixel move 500 ms.
            mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 500));
            invalidate();
        }
        boolean changed = whichScreen != mCurScreen;
        mCurScreen = whichScreen;
        if (changed && mPageSelectListener != null) {
            mPageSelectListener.onPageSelected(whichScreen);
        }
    }

    private void snapToDestination() {
        int width = getWidth();
        if (width > 0) {
            // Rounds to the nearest page: at width 1000 and scrollX 1499 the target is 2499 / 1000
            // = 1; at 1500 it becomes 2.
            snapToScreen((getScrollX() + width / 2) / width);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a move past the touch slop takes the gesture from the children; returning
                // true sends the rest of it to onTouchEvent.
                if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
                    mDragging = true;
                    mLastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag to the right gives a negative deltaX and scrolls back; the target is
                // clamped between page 0 and the last page.
                int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                int max = Math.max(0, (pageTotal() - 1) * getWidth());
                int target = Math.max(0, Math.min(getScrollX() + deltaX, max));
                scrollTo(target, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) mVelocityTracker.getXVelocity();
                // Positive velocity is a rightward fling, which goes to the previous page; the
                // step counts from mCurScreen, so one fling moves at most one page.
                if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                    snapToScreen(mCurScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && mCurScreen < pageTotal() - 1) {
                    snapToScreen(mCurScreen + 1);
                } else {
                    snapToDestination();
                }
                // Released at the end of each gesture and obtained again on the next event.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                break;
            default:
                break;
        }
        return true;
    }
}
