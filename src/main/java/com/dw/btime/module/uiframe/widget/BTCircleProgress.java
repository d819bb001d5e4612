/*
 * Draws a 270-degree arc whose start angle moves with the time elapsed between frames, so the
 * turning speed does not depend on the frame rate. Each draw posts the next one while the view is
 * visible. A visibility change resets the clock and restarts the loop.
 */
package com.dw.btime.module.uiframe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * An endless loading spinner: an arc turning around the view's centre while it is shown.
 */
public class BTCircleProgress extends View {
    private static final float SWEEP = 270f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /** Degrees per second. */
    private int mSpinSpeed = 230;
    private float mAngle;
    private long mLastTime;

    public BTCircleProgress(Context context) {
        this(context, null);
    }

    public BTCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 3 dp, converted to pixels by the screen density.
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setColor(0xff4cb1fb);
    }

    /** Turning speed in degrees per second. */
    public void setSpinSpeed(int degreesPerSecond) {
        mSpinSpeed = degreesPerSecond;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        // A zero mLastTime marks the first frame after a start or a visibility change. The angle
        // is not advanced then, so time spent hidden causes no jump. At 230 degrees per second a
        // 16 ms frame adds 230*16/1000 = 3.68 degrees.
        if (mLastTime != 0) {
            mAngle = (mAngle + mSpinSpeed * (now - mLastTime) / 1000f) % 360f;
        }
        mLastTime = now;
        float half = mPaint.getStrokeWidth() / 2f;
        // The arc is the largest square centred in the view, inset by half the stroke so the
        // stroke is not clipped. A 100x60 view with a 6 px stroke gives half 3, size 54, left 23,
        // top 3.
        float size = Math.min(getWidth(), getHeight()) - 2 * half;
        float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
        mOval.set(left, top, left + size, top + size);
        canvas.drawArc(mOval, mAngle, SWEEP, false, mPaint);
        // Only this view's own visibility is checked; while it is VISIBLE the loop keeps redrawing
        // every animation frame.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Resets the clock so the next drawn frame starts timing afresh.
        mLastTime = 0;
        if (visibility == VISIBLE) {
            invalidate();
        }
    }
}
