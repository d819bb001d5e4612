/*
 * Animates a bar's height from what it is now to the height its children now need, then hands the
 * height back to WRAP_CONTENT. expand and shrink run the same measurement, so the direction comes
 * only from whether the new content is taller or shorter. The content should already be swapped
 * when either is called, because the target height is measured from the current children. A new
 * call cancels any running animation before it measures.
 */
package com.dw.btime.module.baopai.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animates the bottom bar's height to fit its new content: expand when a tool panel replaced the
 * tab row, shrink when the tab row is back.
 */
public class BottomBarLayoutAnimator {
    private static final long DURATION = 200;
    private final ViewGroup bar;
    private ValueAnimator animator;

    public BottomBarLayoutAnimator(ViewGroup bar) {
        this.bar = bar;
    }

    public void expand() {
        animateToContent();
    }

    public void shrink() {
        animateToContent();
    }

    private void animateToContent() {
        if (bar == null) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        int from = bar.getHeight();
        // Measures at the bar's current width once it has been laid out, and leaves the width
        // unspecified while it is still 0. The height is always unspecified, so the measured
        // height is the content's natural height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(bar.getWidth(), 0),
                bar.getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
        bar.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int to = bar.getMeasuredHeight();
        final ViewGroup.LayoutParams lp = bar.getLayoutParams();
        // Nothing is animated when the bar has not been laid out yet (from is 0) or the height
        // does not change. The height is still reset to WRAP_CONTENT so that later content changes
        // resize the bar.
        if (lp == null || from <= 0 || from == to) {
            if (lp != null) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                bar.setLayoutParams(lp);
            }
            return;
        }
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.height = (Integer) animation.getAnimatedValue();
                // On the last frame the fixed pixel height gives way to WRAP_CONTENT. For example,
                // 120 to 300 ends at 300 and then wraps, so the bar keeps following its content
                // afterwards.
                if (animation.getAnimatedFraction() >= 1f) {
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                bar.setLayoutParams(lp);
            }
        });
        animator.start();
    }
}
