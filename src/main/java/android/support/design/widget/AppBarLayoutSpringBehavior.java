/*
 * Two fields are shared across the callbacks: headerHeight, the unpulled height, and springOffset,
 * the extra pull in pixels. An upward pre-scroll spends the pull before the bar scrolls.
 * Unconsumed downward touch scrolling at offset 0 adds to it. The end of a touch scroll animates
 * it back to 0. Every change goes through setSpringOffset, which sets the layout height and tells
 * the callback.
 */
package android.support.design.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * AppBarLayout behaviour whose fully opened header can be pulled further down: the pull (half of
 * the finger's way) makes the header taller, and on release it springs back to its height. The
 * callback hears the pull distance, every change of the header's scroll offset, and the release.
 */
public class AppBarLayoutSpringBehavior extends AppBarLayout.Behavior {

    public interface SpringOffsetCallback {
        void springCallback(int offset);

        void onScroll();

        void recover();
    }

    /**
     * Length of the spring-back animation in milliseconds.
     */
    private static final long RECOVER_DURATION = 200;

    private SpringOffsetCallback springOffsetCallback;
    /**
     * Stays 0 until the first layout or manualSetHeaderHeight.
     */
    private int headerHeight;
    /**
     * Extra height above headerHeight; setSpringOffset clamps it at 0 or more.
     */
    private int springOffset;
    /**
     * Kept so a new gesture can cancel a spring-back still running.
     */
    private ValueAnimator recoverAnimator;

    public AppBarLayoutSpringBehavior() {
    }

    public AppBarLayoutSpringBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpringOffsetCallback(SpringOffsetCallback callback) {
        springOffsetCallback = callback;
    }

    /** The header's height when not pulled, after the screen changed it. */
    public void manualSetHeaderHeight(int height) {
        headerHeight = height;
        // Resets the pull without touching the layout params. The next setSpringOffset call
        // applies the new height.
        springOffset = 0;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, AppBarLayout abl, int layoutDirection) {
        if (headerHeight <= 0) {
            // Read only while no height is known. Later layouts see lp.height with the pull added,
            // and re-reading it would fold the pull into the base height.
            headerHeight = abl.getLayoutParams().height > 0 ? abl.getLayoutParams().height : abl.getMeasuredHeight();
        }
        return super.onLayoutChild(parent, abl, layoutDirection);
    }

    @Override
    public boolean setTopAndBottomOffset(int offset) {
        boolean changed = super.setTopAndBottomOffset(offset);
        if (springOffsetCallback != null) {
            springOffsetCallback.onScroll();
        }
        return changed;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild,
                                       View target, int nestedScrollAxes, int type) {
        if (recoverAnimator != null && recoverAnimator.isRunning()) {
            // Stops the spring-back so it does not fight the new gesture.
            recoverAnimator.cancel();
        }
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                                  int dx, int dy, int[] consumed, int type) {
        if (springOffset > 0 && dy > 0) {
            // pushing a pulled header back up shrinks the pull first
            int used = Math.min(dy, springOffset * 2);
            setSpringOffset(child, springOffset - (used + 1) / 2);
            // Reporting dy as consumed stops the scrolling child from also moving.
            consumed[1] = used;
            return;
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // Only touch scrolls count, flings do not, and only while the bar is fully open. Integer
        // division truncates, so dyUnconsumed -9 adds 4.
        if (dyUnconsumed < 0 && type == ViewCompat.TYPE_TOUCH && getTopAndBottomOffset() == 0) {
            setSpringOffset(child, springOffset - dyUnconsumed / 2);
            return;
        }
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, final AppBarLayout abl, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
        // Only a touch gesture that left a pull needs a spring-back.
        if (type != ViewCompat.TYPE_TOUCH || springOffset <= 0) {
            return;
        }
        if (springOffsetCallback != null) {
            springOffsetCallback.recover();
        }
        // Each animated value goes through setSpringOffset, so height and callback follow every
        // frame.
        recoverAnimator = ValueAnimator.ofInt(springOffset, 0);
        recoverAnimator.setDuration(RECOVER_DURATION);
        recoverAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSpringOffset(abl, (Integer) animation.getAnimatedValue());
            }
        });
        recoverAnimator.start();
    }

    private void setSpringOffset(AppBarLayout abl, int offset) {
        springOffset = Math.max(0, offset);
        ViewGroup.LayoutParams lp = abl.getLayoutParams();
        lp.height = headerHeight + springOffset;
        // Setting the params again makes the layout take the new height.
        abl.setLayoutParams(lp);
        if (springOffsetCallback != null) {
            springOffsetCallback.springCallback(springOffset);
        }
    }
}
