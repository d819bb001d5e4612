/*
 * Snaps a horizontally scrolling LinearLayoutManager list so an item's left edge lines up with the
 * list's padded start, like a gallery. findSnapView chooses the first visible item if at least
 * half of it is showing, otherwise the next one, and calculateDistanceToFinalSnap turns that into
 * a scroll offset. On a fling, findTargetSnapPosition converts the fling distance into a whole
 * number of items, capped at one screen's worth, and the smooth scroller from createSnapScroller
 * glides there. The RecyclerView stored at attach time supplies that scroller's context and layout
 * manager.
 */
package com.dw.btime.goodidea.hot;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.DisplayMetrics;
import android.view.View;

public class GallerySnapHelper extends SnapHelper {

    // Created lazily on first use.
    private OrientationHelper horizontalHelper;
    /**
     * Set on attach; createSnapScroller takes its context and the scroller takes the current
     * layout manager from it.
     */
    private RecyclerView recyclerView;

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView)
            throws IllegalStateException {
        this.recyclerView = recyclerView;
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(
            @NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // Only the x offset is ever set, so vertical lists get {0, 0} and do not move.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = calculateDistanceToStart(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        return out;
    }

    private int calculateDistanceToStart(View targetView, OrientationHelper helper) {
        // Offset between the item's left edge and the padded start; an item starting at 120 px
        // with 16 px padding gives 104, scrolling it 104 px left.
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    @Nullable
    @Override
    public LinearSmoothScroller createSnapScroller(RecyclerView.LayoutManager layoutManager) {
        // Without a scroll vector provider no snap scroller is built, so no fling snapping
        // happens.
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return null;
        }
        return new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                int[] snapDistances = GallerySnapHelper.this.calculateDistanceToFinalSnap(recyclerView.getLayoutManager(), targetView);
                final int dx = snapDistances[0];
                final int dy = snapDistances[1];
                // Duration follows the longer axis; a zero distance gives no time and the action
                // is left unchanged, so nothing moves.
                final int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
                if (time > 0) {
                    action.update(dx, dy, time, mDecelerateInterpolator);
                }
            }
            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // About 40 ms per inch of screen, expressed as milliseconds per pixel for the
                // device density.
                return 40f / displayMetrics.densityDpi;
            }
        };
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX,
                                      int velocityY) {
        // A NO_POSITION return makes the base SnapHelper leave the fling to the RecyclerView
        // unchanged.
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return RecyclerView.NO_POSITION;
        }

        final int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        final View currentView = findSnapView(layoutManager);
        if (currentView == null) {
            return RecyclerView.NO_POSITION;
        }

        final int currentPosition = layoutManager.getPosition(currentView);
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider =
            (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
        // deltaJumps sign comes from the velocity which may not match the order of children in
        // the LayoutManager. To overcome this, we ask for a vector from the LayoutManager to
        // get the direction.
        PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
        if (vectorForEnd == null) {
            // cannot get a vector for the given position.
            return RecyclerView.NO_POSITION;
        }

        int vDeltaJump = 0;
        int hDeltaJump = 0;
        // maxJump is how many whole items fit in the list's width; 1080 px over 300 px items gives
        // 3, so a fling moves at most 3 items either way.
        int w = layoutManager.getWidth();
        int itemWidth = getHorizontalHelper(layoutManager).getDecoratedMeasurement(currentView);
        int maxJump = w / itemWidth;
        if (layoutManager.canScrollHorizontally()) {
            hDeltaJump = calculateSnapSteps(layoutManager, getHorizontalHelper(layoutManager),
                    velocityX, 0);
            if (hDeltaJump > maxJump) {
                hDeltaJump = maxJump;
            }
            if (hDeltaJump < -maxJump) {
                hDeltaJump = -maxJump;
            }
            if (vectorForEnd.x < 0) {
                hDeltaJump = -hDeltaJump;
            }
        }
        // A fling too slow to cross one item returns NO_POSITION instead of snapping to the
        // current item.
        if (hDeltaJump == 0) {
            return RecyclerView.NO_POSITION;
        }

        int deltaJump = vDeltaJump + hDeltaJump;
        // Current position 5 with a jump of 3 in a 7-item list gives 8, clamped to the last index
        // 6.
        int targetPos = currentPosition + deltaJump;
        if (targetPos < 0) {
            targetPos = 0;
        }
        if (targetPos >= itemCount) {
            targetPos = itemCount - 1;
        }
        return targetPos;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return findCenterChild(layoutManager, getHorizontalHelper(layoutManager));
    }

    /**
     * Picks between the first visible item and the one after it rather than a centered child.
     * Returns null, which disables snapping, for non-linear layout managers, when nothing is
     * visible, and whenever the last item is fully visible so the list can rest at its end.
     */
    private View findCenterChild(RecyclerView.LayoutManager manager, OrientationHelper helper) {
        if(manager instanceof LinearLayoutManager){
            LinearLayoutManager areManager = (LinearLayoutManager)manager;
            final int firstChild = areManager.findFirstVisibleItemPosition();
            if (firstChild == RecyclerView.NO_POSITION) {
                return null;
            }
            int lastCompletlyVisiblePosition = areManager.findLastCompletelyVisibleItemPosition();
            if(lastCompletlyVisiblePosition == manager.getItemCount() - 1) {
                return null;
            }
            final View child = manager.findViewByPosition(firstChild);
            // The first item is kept while its right edge is at least half its width from the left
            // edge; a 300 px item ending at 160 px is kept, while one ending at 140 px selects the
            // next item.
            if (helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2 &&
                    helper.getDecoratedEnd(child) > 0) {
                return child;
            } else {
                return manager.findViewByPosition(firstChild + 1);
            }
        }
        return null;
    }

    private int calculateSnapSteps(RecyclerView.LayoutManager layoutManager, OrientationHelper helper,
                                   int velocityX, int velocityY) {
        // Horizontal scroll distance for the fling velocity.
        int[] scrollDistances = calculateScrollDistance(velocityX, velocityY);

        float averageItemSize = computeAverageItemSize(layoutManager, helper);
        if (averageItemSize <= 0f) {
            return 0;
        }

        // Floor for positive and ceil for negative distances both round toward zero, so 950 px
        // over 300 px items gives 3 and -950 px gives -3.
        int distance = scrollDistances[0];
        if(distance > 0) {
            return (int) Math.floor(distance / averageItemSize);
        } else {
            return (int) Math.ceil(distance / averageItemSize);
        }
    }

    /**
     * Averages item size over the laid-out children by measuring from the lowest-position child's
     * start to the highest-position child's end and dividing by the number of positions spanned;
     * positions 4 to 7 covering 0 to 1200 px give 300. Returns 1 when there are no children, none
     * has a position, or the span is zero.
     */
    private float computeAverageItemSize(RecyclerView.LayoutManager manager, OrientationHelper helper) {
        float avgSize = 1;
        int childCount = manager.getChildCount();
        if (childCount == 0) {
            return avgSize;
        }
        int minPos = Integer.MAX_VALUE;
        int maxPos = Integer.MIN_VALUE;
        View minChild = null, maxChild = null;
        for (int i = 0; i < childCount; i++) {
            View child = manager.getChildAt(i);
            int pos = manager.getPosition(child);
            if (pos != RecyclerView.NO_POSITION) {
                if (pos < minPos) {
                    minPos = pos;
                    minChild = child;
                }
                if (pos > maxPos) {
                    maxPos = pos;
                    maxChild = child;
                }
            }
        }
        if (minChild == null || maxChild == null) {
            return avgSize;
        }
        // Min and max are taken across both children so the span is right even when positions run
        // right to left.
        int minStart = Math.min(helper.getDecoratedStart(minChild),
                helper.getDecoratedStart(maxChild));
        int maxEnd = Math.max(helper.getDecoratedEnd(minChild),
                helper.getDecoratedEnd(maxChild));
        int totalSize = maxEnd - minStart;
        if (totalSize == 0) {
            return avgSize;
        }
        avgSize = 1f * totalSize / (maxPos - minPos + 1);
        return avgSize;
    }

    private OrientationHelper getHorizontalHelper(
            RecyclerView.LayoutManager layoutManager) {
        // Later calls return the helper built for the first LayoutManager passed in.
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }
}
