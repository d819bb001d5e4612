/*
 * Draws a horizontal bar from the background and progress layers of a LayerDrawable, plus an
 * optional thumb at the progress point, and can move progress smoothly. setProgress with smooth
 * and a nonzero target queues a ProgressStep and, when idle, posts a StepRunnable. Each run takes
 * the next target, animates linearly at 6 ms per unit, and when done posts another run, until the
 * queue is empty and animating is cleared. A non-smooth set clears the queue and cancels the
 * animator. Detaching cancels the animator and clears the queue; while detached or not visible,
 * steps jump straight to their target.
 */
package com.dw.btime.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dw.btime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带动画的进度条
 */
public class BTProgressBar extends View {
    /**
     * Each constant is a separate bit, but gravity is compared with ==, so only one may be set.
     * The name gives the thumb's side: TOP draws the bar at the bottom with the thumb above it,
     * and BOTTOM the reverse.
     */
    public static final int TOP = 1;
    public static final int BOTTOM = 1 << 8;
    public static final int CENTER = 1 << 4;

    /**
     * Slot 0 is the background layer and slot 1 the progress layer, each filled only by a layer
     * with the matching id. The array stays null when the drawable is not a LayerDrawable, and
     * onDraw then draws nothing.
     */
    private Drawable[] layerDrawables;
    private int gravity = CENTER;
    private int barHeight;
    /**
     * 0 means take the parent's width; onMeasure then stores that width, so later passes add
     * padding to it.
     */
    private int barWidth;

    private Drawable thumbDrawable;
    /**
     * Extra height between bar and thumb, used only for TOP and BOTTOM.
     */
    private int thumbOffset;

    private int maxProgress;
    private int progress;
    /**
     * True from the first queued smooth step until a run finds the queue empty, a non-smooth set,
     * or detach.
     */
    private boolean animating;
    /**
     * While false, steps jump to their target without animating.
     */
    private boolean attached;

    public BTProgressBar(Context context) {
        this(context, null);
    }

    public BTProgressBar(final Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BTProgressBar(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by fixed index; defaults are 0 for sizes, CENTER for gravity, 100
        // for the maximum and 0 for progress.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BTProgressBar);
        barWidth = a.getDimensionPixelOffset(4, 0);
        barHeight = a.getDimensionPixelOffset(3, 0);
        thumbOffset = a.getDimensionPixelOffset(7, 0);
        gravity = a.getInt(6, CENTER);
        Drawable d = a.getDrawable(2);
        if (d instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable) d;
            int count = ld.getNumberOfLayers();
            layerDrawables = new Drawable[2];
            for (int i = 0; i < count; i ++) {
                if (ld.getId(i) == android.R.id.background) {
                    layerDrawables[0] = ld.getDrawable(i);
                } else if (ld.getId(i) == android.R.id.progress) {
                    layerDrawables[1] = ld.getDrawable(i);
                }
            }
        }

        thumbDrawable = a.getDrawable(5);
        maxProgress = a.getInt(0, 100);
        progress = a.getInt(1, 0);
        a.recycle();

        pendingSteps = new ArrayList<>();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    /**
     * Cancelling fires onAnimationCancel, which snaps progress to the step target and blocks the
     * reschedule that onAnimationEnd would do.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        if (pendingSteps != null) {
            pendingSteps.clear();
        }
        animating = false;
    }

    /**
     * Example: barWidth 200, padding 10+10 and a 24 px thumb give an exact width of 244. Under
     * AT_MOST the height is measured from an exact 0 and raised to barHeight plus padding. With
     * barHeight 8, vertical padding 4, a 20 px thumb and offset 6, CENTER gives max(12, 24)=24 and
     * TOP or BOTTOM gives 12+26=38.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int width;
        if (barWidth == 0) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            barWidth = width;
        } else {
            width = barWidth + getPaddingLeft() + getPaddingRight();
        }
        if (thumbDrawable != null) {
            width += thumbDrawable.getIntrinsicWidth();
        }
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (mode == MeasureSpec.AT_MOST) {
            int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, hSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        int height = getMeasuredHeight();
        int paddings = getPaddingTop() + getPaddingBottom();
        if (height < barHeight + paddings) {
            height = barHeight + paddings;
        }

        if (thumbDrawable != null) {
            if (gravity == CENTER) {
                if (height < thumbDrawable.getIntrinsicHeight() + paddings) {
                    height = thumbDrawable.getIntrinsicHeight() + paddings;
                }
            } else if (gravity == BTProgressBar.TOP || gravity == BOTTOM) {
                height += (thumbDrawable.getIntrinsicHeight() + thumbOffset);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (layerDrawables == null) {
            return;
        }

        int width = barWidth;
        // Centers the bar in the measured width without regard to padding, e.g. 244/2 - 200/2 =
        // 22.
        int left = getMeasuredWidth() / 2 - barWidth / 2;
        int top = 0;
        int bottom = 0;

        if (gravity == CENTER) {
            top = (getMeasuredHeight() - barHeight) / 2;
            bottom = top + barHeight;
        } else if (gravity == TOP) {
            bottom = getMeasuredHeight() - getPaddingBottom();
            top = bottom - barHeight;
        } else if (gravity == BOTTOM) {
            top = getPaddingTop();
            bottom = top + barHeight;
        }

        Drawable bgDrawable = layerDrawables[0];
        bgDrawable.setBounds(left, top, left + width, bottom);
        bgDrawable.draw(canvas);

        Drawable progressDrawable = layerDrawables[1];
        // Drawable levels run 0..10000, so 30 of 100 sets level 3000.
        float percent = progress / (maxProgress * 1f);
        progressDrawable.setLevel((int) (10000 * percent));
        progressDrawable.setBounds(left, top, left + width, bottom);
        progressDrawable.draw(canvas);

        if (thumbDrawable != null) {
            // Thumb is centered on the progress point, e.g. left 22, width 200 and 30% give x=82.
            int centerX = (int) (left + width * percent);
            int thumbWidth = thumbDrawable.getIntrinsicWidth();
            int thumbHeight = thumbDrawable.getIntrinsicHeight();
            int thumbTop = 0;
            int thumbBottom = 0;
            if (gravity == CENTER) {
                thumbTop = (getMeasuredHeight() - thumbHeight) / 2;
                thumbBottom = thumbTop + thumbHeight;
            } else if (gravity == TOP) {
                thumbTop = getPaddingTop();
                thumbBottom = thumbTop + thumbHeight;
            } else if (gravity == BOTTOM) {
                thumbBottom = getMeasuredHeight() - getPaddingBottom();
                thumbTop = thumbBottom - thumbHeight;
            }
            thumbDrawable.setBounds(centerX - thumbWidth / 2, thumbTop, centerX + thumbWidth / 2 , thumbBottom);
            thumbDrawable.draw(canvas);
        }
    }

    @UiThread
    public void setThumbDrawable(Drawable drawable) {
        thumbDrawable = drawable;
        // Thumb size enters both measured width and height, so a new layout is needed.
        requestLayout();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        // Current progress is not clamped or redrawn here; only later setProgress calls clamp
        // against the new value.
        this.maxProgress = maxProgress;
    }

    private ValueAnimator progressAnimator;
    private List<ProgressStep> pendingSteps;

    /**
     * 设置进度，不需要动画，直接修改
     * @param progress 目标进度
     */
    @UiThread
    public void setProgress(int progress) {
        this.setProgress(progress, false);
    }

    /**
     * 设置进度
     * @param progress 目标进度
     * @param smooth 是否带动画
     */
    @UiThread
    public void setProgress(int progress, boolean smooth) {
        // Clamps to 0..maxProgress, e.g. 150 with max 100 becomes 100.
        if (progress > maxProgress) {
            progress = maxProgress;
        } else if (progress < 0) {
            progress = 0;
        }

        // An immediate request equal to the current progress still proceeds during an animation,
        // so it stops the queue and pins the bar there.
        if (progress == this.progress && (smooth || !animating)) {
            return;
        }
        // A smooth request to 0 takes the immediate path. Targets queue in call order; only the
        // first of a run posts the chain.
        if (smooth && progress != 0) {
            ProgressStep step = new ProgressStep(progress, true);
            pendingSteps.add(step);
            if (!animating) {
                scheduleNextStep();
                animating = true;
            }
        } else {
            // Locks on the class object, shared by all instances, to guard the queue against
            // StepRunnable.run.
            synchronized (BTProgressBar.class) {
                pendingSteps.clear();
                animating = false;
            }
            // Cancelling snaps progress to the running step's target, so the assignment below must
            // come after it to win.
            if (progressAnimator != null && progressAnimator.isRunning()) {
                progressAnimator.cancel();
            }
            this.progress = progress;
            invalidate();
        }
    }

    private void scheduleNextStep() {
        // Posting runs the step later on the view's message queue, after the current call returns.
        post(new StepRunnable());
    }

    class StepRunnable implements Runnable {
        /**
         * Kept in a field so the animator callbacks can snap to its target.
         */
        private ProgressStep step;

        @Override
        public void run() {
            synchronized (BTProgressBar.class) {
                if (pendingSteps != null && !pendingSteps.isEmpty()) {
                    step = pendingSteps.remove(0);
                    // With more steps waiting, a target under 10 above the current progress is
                    // skipped. Example: progress 40 and queue 45, 48, 70 skip to 70 and animate 40
                    // to 70. The last queued step is always used.
                    while (!pendingSteps.isEmpty() && step != null && (step.target - progress) < 10) {
                        step = pendingSteps.remove(0);
                    }
                }
            }
            if (step != null) {
                // Hidden or detached views, or a target below the current progress, jump at once
                // and move straight on to the next step.
                if (!attached || getVisibility() != View.VISIBLE || step.target < progress) {
                    //View已经被销毁或者隐藏，抑或这时目标值已经小于当前进度，直接跳
                    progress = step.target;
                    invalidate();
                    scheduleNextStep();
                } else {    //每一步执行动画
                    progressAnimator = ValueAnimator.ofInt(progress, step.target);
                    progressAnimator.setInterpolator(new LinearInterpolator());
                    // 6 ms per unit, e.g. 40 to 70 takes 180 ms.
                    progressAnimator.setDuration((step.target - progress) * 6);
                    progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            progress = (int) animation.getAnimatedValue();
                            invalidate();
                        }
                    });
                    progressAnimator.addListener(new AnimatorListenerAdapter() {
                        private boolean cancelled;

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            // Stops onAnimationEnd, which follows a cancel, from posting the next
                            // step.
                            cancelled = true;
                            if (step != null) {
                                progress = step.target;
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (step != null) {
                                progress = step.target;
                            }
                            if (!cancelled) {
                                scheduleNextStep();
                            }
                        }
                    });
                    progressAnimator.start();
                }
            } else {
                // An empty queue ends the chain, so the next smooth request posts a new one.
                animating = false;
            }
        }
    }

    /**
     * target is already clamped to 0..maxProgress by setProgress.
     */
    static class ProgressStep {
        int target;
        boolean smooth;

        ProgressStep(int target, boolean smooth) {
            this.target = target;
            this.smooth = smooth;
        }
    }
}
