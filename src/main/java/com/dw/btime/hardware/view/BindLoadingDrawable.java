/*
 * Draws a 90-degree arc inside the bounds with the given stroke and turns it by moving its start
 * angle. A ValueAnimator takes the angle from 0 to 360 each second, linearly and without end; each
 * update stores the angle and calls invalidateSelf so draw paints the arc in its new place. start
 * only starts the animator when it is not already started, and stop cancels it, which leaves the
 * arc drawn at its last angle.
 */
package com.dw.btime.hardware.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Spinning arc shown while a device is being bound, drawn with the given stroke width.
 */
public class BindLoadingDrawable extends Drawable implements Animatable {
    private static final int COLOR = 0xFFFF8A65;
    private static final float SWEEP = 90f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final ValueAnimator animator;
    private float startAngle;

    public BindLoadingDrawable(Context context, int strokeWidth) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(COLOR);
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        // Inset by half the stroke so the whole stroke stays inside the bounds: with bounds 0 to
        // 100 and stroke 8, the arc's oval runs from 4 to 96.
        float half = paint.getStrokeWidth() / 2;
        oval.set(getBounds());
        oval.inset(half, half);
        canvas.drawArc(oval, startAngle, SWEEP, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because only the arc is painted and the rest of the bounds stays clear.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }
}
