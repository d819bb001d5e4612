/*
 * Runs a horizontal list inside an ExtendedViewPager and reports scroll progress to a listener.
 * The constructor fixes a horizontal LinearLayoutManager and installs a scroll listener, wrapped
 * in PauseRecycleViewOnScrollListener. That listener works out the scroll direction on each scroll
 * event and reports an item from the items list. The touch overrides and canScrollHorizontally act
 * only after both setItems and setViewpager have been called; until then they defer to
 * RecyclerView. When the list sits at its first or last edge, they give up the drag so the pager
 * can take it; otherwise they keep the pager from intercepting.
 */
package com.dw.btime.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseRecycleViewOnScrollListener;

import java.util.List;

public class BTRecyclerView extends RecyclerView {
    private ExtendedViewPager viewPager;
    private LinearLayoutManager layoutManager;
    /**
     * X of the last handled touch event; the sign of (lastTouchX - currentX) gives the drag
     * direction on each ACTION_MOVE.
     */
    private float lastTouchX;
    private List<BaseItem> items;
    private int screenWidth;

    private boolean scrolling = false;
    /**
     * Snapshot of the previous onScrolled call (first visible position, end position and first
     * child's left edge), compared with the current values to detect direction and position
     * changes.
     */
    private int lastFirstPosition = 0;
    private int lastEndPosition = 0;
    private int lastOffset = 0;
    /**
     * Kept from the previous event when neither the first position nor its left edge changed.
     */
    private boolean scrollingForward = false;
    private boolean destroyed;

    /**
     * onScrolled fires on every scroll event with the raw first position and left edge;
     * onRecyclerScrolled fires only when the reported item boundary changes.
     */
    public interface OnRecyclerScrollListener {
        void onRecyclerScrolled(int position, BaseItem item);
        void onScrolled(int firstPosition,int offset);
    }

    private OnRecyclerScrollListener scrollListener;

    public void setOnRecyclerScrollListener(OnRecyclerScrollListener listener){
        scrollListener = listener;
    }

    public BTRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        // Scroll callbacks pass through PauseRecycleViewOnScrollListener, built around this view's
        // SimpleImageLoader, before reaching the inner listener.
        setOnScrollListener(new PauseRecycleViewOnScrollListener(SimpleImageLoader.with(this),
                true, new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Dragging and settling both count as scrolling; only SCROLL_STATE_IDLE clears the
                // flag.
                switch (newState) {
                    case SCROLL_STATE_IDLE:
                        scrolling = false;
                        break;
                    case SCROLL_STATE_DRAGGING:
                        scrolling = true;
                        break;
                    case SCROLL_STATE_SETTLING:
                        scrolling = true;
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (null != layoutManager) {

                    // Child 0 is the first attached view, so its left is the (usually negative)
                    // offset of the first visible item; it stays 0 when no child is attached.
                    View view = layoutManager.getChildAt(0);
                    int firstViewLeft = 0;
                    if (null != view) {
                        firstViewLeft = view.getLeft();
                    }
                    //第一个可见元素的位置
                    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    onResultScroll(firstVisiblePosition, firstViewLeft);

                    // Inclusive range size, e.g. first 2 and last 4 give 3.
                    int visibleCount = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 1;
                    // True means content moved toward earlier items. Example: position 3 with left
                    // -40 before and -20 now gives firstViewLeft > lastOffset, so true. A smaller
                    // first position also gives true; a larger one gives false.
                    if (firstVisiblePosition == lastFirstPosition) {
                        if (firstViewLeft > lastOffset) {
                            scrollingForward = true;
                        } else if (firstViewLeft < lastOffset) {
                            scrollingForward = false;
                        }
                    } else if (firstVisiblePosition < lastFirstPosition) {
                        scrollingForward = true;
                    } else {
                        scrollingForward = false;
                    }

                    // Toward earlier items, report the new first visible item, but only when the
                    // first position actually changed.
                    if (scrollingForward) {
                        if (firstVisiblePosition != lastFirstPosition) {
                            if (null != items && firstVisiblePosition >= 0 && firstVisiblePosition < items.size()) {
                                final int pos = firstVisiblePosition;
                                onRecyclerScrolled(pos, items.get(pos));
                                if (scrollListener != null) {
                                    scrollListener.onRecyclerScrolled(pos, items.get(pos));
                                }
                            }
                        }
                    } else {
                        // Toward later items, report the last visible item whenever the end
                        // changes. Example: first 2, visibleCount 3 gives endPosition 5 and item
                        // index 4, passed with position 2.
                        int endPosition = firstVisiblePosition + visibleCount;
                        if (endPosition != lastEndPosition) {
                            final int pos = endPosition - 1;
                            if (null != items && pos >= 0 && pos < items.size()) {
                                onRecyclerScrolled(firstVisiblePosition, items.get(pos));
                                if (scrollListener != null) {
                                    scrollListener.onRecyclerScrolled(firstVisiblePosition, items.get(pos));
                                }
                            }
                        }
                    }
                    // Saved after reporting so the next event compares against this one.
                    lastOffset = firstViewLeft;
                    lastFirstPosition = firstVisiblePosition;
                    lastEndPosition = firstVisiblePosition + visibleCount;
                }
            }
        }));
    }

    public void setViewpager(ExtendedViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Delegates to the overridden canScrollHorizontally below.
     */
    public boolean canScrollHorizontallyFroyo(int direction) {
        return canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Until items and the pager are set, it always reports that it can scroll.
        if (null == layoutManager || null == items || null == viewPager)
            return true;

        int firstViewLeft = getFirstViewLeft();
        int lastViewRight = getLastViewRight();
        int lastChild = 0;
        try {
            lastChild = layoutManager.findLastVisibleItemPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The right edge is compared with the display width, not this view's width, so the end
        // counts as reached once the last item's right edge is on screen. If the position lookup
        // throws, lastChild stays 0.
        if (lastChild == items.size() - 1
                && lastViewRight <= screenWidth
                && direction > 0) {//好像已经滑动到最后
            return false;
        }
        int firstChild = 0;
        try {
            firstChild = layoutManager.findFirstVisibleItemPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // At the start only when position 0 is first and its left edge is exactly 0; a partly
        // scrolled first item still allows scrolling back.
        if (firstChild == 0 && firstViewLeft == 0 && direction < 0) {//好像已经滑动到最前
            return false;
        }
        return true;
    }

    /**
     * Returns 0 when no child is attached, the same value as a list resting at its start.
     */
    private int getFirstViewLeft() {
        int firstViewLeft = 0;
        if (null != layoutManager && layoutManager.getChildCount() > 0) {
            View view = layoutManager.getChildAt(0);
            if (view != null) {
                firstViewLeft = view.getLeft();
            }
        }
        return firstViewLeft;
    }

    /**
     * Right edge of the last attached child, or 0 when there are none.
     */
    private int getLastViewRight() {
        int lastViewRight = 0;
        if (null != layoutManager) {
            int childCount = layoutManager.getChildCount();
            if (childCount > 0) {
                View view = layoutManager.getChildAt(childCount - 1);
                if (view != null) {
                    lastViewRight = view.getRight();
                }
            }
        }
        return lastViewRight;
    }

    /**
     * Empty hook for subclasses, called just before the listener's onRecyclerScrolled with the
     * same arguments.
     */
    protected void onRecyclerScrolled(int position, BaseItem item) {

    }

    /**
     * Called on every scroll event, before direction detection.
     */
    protected void onResultScroll(int firstVisibleItem, int firstViewLeft) {
        if (scrollListener != null) {
            scrollListener.onScrolled(firstVisibleItem, firstViewLeft);
        }
    }

    /**
     * Offset is in pixels from the start edge, as LinearLayoutManager.scrollToPositionWithOffset
     * takes it.
     */
    public void setSelectionFromOffset(int startPos, int offset) {
        if (null != layoutManager) {
            layoutManager.scrollToPositionWithOffset(startPos, offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Same gate as canScrollHorizontally: no custom handling until items and the pager are
        // set.
        if (null == layoutManager || null == items || null == viewPager)
            return super.onInterceptTouchEvent(ev);
        try {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = ev.getX();
                    break;
                // On release or cancel the pager is again told not to intercept; the next
                // ACTION_MOVE clears this first.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    viewPager.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Cleared on each move so the pager may intercept when the list is at an edge.
                    viewPager.requestDisallowInterceptTouchEvent(false);
                    int firstViewLeft = getFirstViewLeft();
                    int lastViewRight = getLastViewRight();
                    float currentX = ev.getX();
                    float dx = lastTouchX - currentX;
                    // A positive dx means the finger moved left, i.e. toward later items.
                    if (dx > 0) {
                        int lastChild = 0;
                        try {
                            lastChild = layoutManager.findLastVisibleItemPosition();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // At the end, return false without calling super and without updating
                        // lastTouchX, leaving the drag to the pager.
                        if (lastChild == items.size() - 1
                                && lastViewRight <= screenWidth) {//好像已经滑动到最后
                            return false;
                        }
                    } else {
                        int firstChild = 0;
                        try {
                            firstChild = layoutManager.findFirstVisibleItemPosition();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (firstChild == 0 && firstViewLeft == 0) {//好像已经滑动到最前
                            return false;
                        }
                    }
                    // Only reached when not at an edge, so an edge drag keeps measuring from the
                    // older X.
                    lastTouchX = currentX;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (null == layoutManager || null == items || null == viewPager)
            return super.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Mirrors onInterceptTouchEvent, but sets the pager's flag instead of returning early, and
        // always calls super.onTouchEvent.
        if (null == layoutManager || null == items || null == viewPager)
            return super.onTouchEvent(ev);
        try {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = ev.getX();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    viewPager.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int firstViewLeft = getFirstViewLeft();
                    int lastViewRight = getLastViewRight();
                    float currentX = ev.getX();
                    float dx = lastTouchX - currentX;
                    if (dx > 0) {
                        int lastChild = 0;
                        try {
                            lastChild = layoutManager.findLastVisibleItemPosition();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // At the end, let the pager intercept; anywhere else, keep the drag in
                        // this list.
                        if (lastChild == items.size() - 1
                                && lastViewRight <= screenWidth) {//好像已经滑动到最后
                            viewPager.requestDisallowInterceptTouchEvent(false);
                        } else {
                            viewPager.requestDisallowInterceptTouchEvent(true);
                        }
                    } else {
                        int firstChild = 0;
                        try {
                            firstChild = layoutManager.findFirstVisibleItemPosition();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // At the start (position 0 with left exactly 0), let the pager intercept;
                        // otherwise block it.
                        if (firstChild == 0 && firstViewLeft == 0) {//好像已经滑动到最前
                            viewPager.requestDisallowInterceptTouchEvent(false);
                        } else {
                            viewPager.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    lastTouchX = currentX;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Held by reference. The touch and scroll logic reads items.size() and items.get(), so the
     * list should match the adapter's item count and order.
     */
    public void setItems(List<BaseItem> list) {
        items = list;
    }

    public void onDestroy() {
        destroyed = true;
    }

    public void setOrientation(int orientation) {
        if (null != layoutManager) {
            layoutManager.setOrientation(orientation);
        }
    }

    /**
     * Returns 0 if there is no layout manager or the lookup throws; an empty list yields the
     * layout manager's -1.
     */
    public int getFirstVisibleItemPosition() {
        try {
            if (null != layoutManager) {
                return layoutManager.findFirstVisibleItemPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * With nothing visible both lookups give -1, so this returns 1, not 0; 0 comes only from a
     * missing layout manager or an exception.
     */
    public int getVisibleCount() {
        try {
            if (null != layoutManager) {
                return layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
