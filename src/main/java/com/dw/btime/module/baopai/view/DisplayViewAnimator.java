package com.dw.btime.module.baopai.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Moves the photo display up by the notch offset while a tool panel is open (expand) and back
 * down when it closes (shrink). Unless the notch is taken as a margin, the offset is the notch
 * placeholder's height; otherwise it is the display's top margin.
 */
public class DisplayViewAnimator {
    private static final long DURATION = 200;
    private final View displayView;
    private final View notchView;
    private final int offset;
    private final boolean notchAsMargin;
    private boolean expanded;
    private ValueAnimator animator;

    public DisplayViewAnimator(View displayView, View notchView, int offset, boolean notchAsMargin) {
        this.displayView = displayView;
        this.notchView = notchView;
        this.offset = offset;
        this.notchAsMargin = notchAsMargin;
    }

    public void expand() {
        if (!expanded) {
            expanded = true;
            animate(offset, 0);
        }
    }

    public void shrink() {
        if (expanded) {
            expanded = false;
            animate(0, offset);
        }
    }

    private void animate(int from, int to) {
        final View target = notchAsMargin ? displayView : notchView;
        if (target == null || offset <= 0) {
            return;
        }
        final ViewGroup.LayoutParams lp = target.getLayoutParams();
        if (lp == null || (notchAsMargin && !(lp instanceof ViewGroup.MarginLayoutParams))) {
            return;
        }
        if (animator != null && animator.isRunning()) {
            from = (Integer) animator.getAnimatedValue();
            animator.cancel();
        }
        final int base = notchAsMargin ? ((ViewGroup.MarginLayoutParams) lp).topMargin - from : 0;
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                if (notchAsMargin) {
                    ((ViewGroup.MarginLayoutParams) lp).topMargin = base + value;
                } else {
                    lp.height = value;
                }
                target.setLayoutParams(lp);
            }
        });
        animator.start();
    }
}
