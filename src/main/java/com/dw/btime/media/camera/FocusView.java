/*
 * Draws a stroked circle inscribed in the view, whose color marks the focus state. startFocus
 * resets it to white and plays a shrink from 1.3x to 1x. All hiding goes through one posted
 * runnable, so each new delay replaces the last.
 */
package com.dw.btime.media.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The focus ring drawn where the user tapped: white while focusing, green on success, red on
 * failure; hidden again after a delay.
 */
public class FocusView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            setVisibility(INVISIBLE);
        }
    };

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // 2 dp stroke, converted to pixels by screen density.
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.WHITE);
    }

    public void startFocus() {
        // Cancels a pending hide from an earlier tap so the ring is not hidden mid-focus.
        removeCallbacks(mHide);
        mPaint.setColor(Color.WHITE);
        setVisibility(VISIBLE);
        setScaleX(1.3f);
        setScaleY(1.3f);
        animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        invalidate();
    }

    public void focusSucceed() {
        mPaint.setColor(Color.GREEN);
        invalidate();
    }

    public void focusFailed() {
        mPaint.setColor(Color.RED);
        invalidate();
    }

    public void setInvisibilityDelayed(long delay) {
        // Only one hide is pending at a time; a delay of 0 still posts, hiding on the next pass of
        // the message loop.
        removeCallbacks(mHide);
        postDelayed(mHide, delay);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is pulled in by a full stroke width so the ring stays inside the view; for
        // example, a 60 px view with a 3 px stroke gives r=27.
        float r = Math.min(getWidth(), getHeight()) / 2f - mPaint.getStrokeWidth();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mPaint);
    }
}
