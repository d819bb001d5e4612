/*
 * A horizontal slider with four stops for the web text size, from 0 (smallest) to 3 (largest). The
 * knob radius is a quarter of the view height, and stopX spaces the stops evenly between the
 * paddings, inset by that radius. The same positions are used for drawing and for hit-testing
 * touches. A touch or drag moves the knob to the nearest stop and calls the listener only when the
 * stop changes, while setTextScale moves it without calling the listener.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider with four stops for the web text size (0 smallest to 3 largest). Touching or dragging
 * moves the knob to the nearest stop and reports a new stop to the listener.
 */
public class WebViewFontScaleBar extends View {

    public interface WebViewFontScaleChangedListener {
        void onFontScaleChanged(int value);
    }

    private static final int STOPS = 4;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WebViewFontScaleChangedListener mListener;
    /**
     * Starts at stop 1. setTextScale clamps any value into 0..3.
     */
    private int mScale = 1;

    public WebViewFontScaleBar(Context context) {
        this(context, null);
    }

    public WebViewFontScaleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(WebViewFontScaleChangedListener listener) {
        mListener = listener;
    }

    public void setTextScale(int scale) {
        mScale = Math.max(0, Math.min(scale, STOPS - 1));
        invalidate();
    }

    private float radius() {
        return getHeight() / 4f;
    }

    private float stopX(int stop) {
        float r = radius();
        // The first and last stops are inset by the knob radius so the knob is never cut off. For
        // example, with width 300, height 40 and no padding, r = 10 and the stops fall at x = 10,
        // 103.3, 196.7 and 290.
        return getPaddingLeft() + r + (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * r) * stop / (STOPS - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            int nearest = 0;
            for (int i = 1; i < STOPS; i++) {
                // The comparison is strict, so a touch exactly halfway between two stops goes to
                // the lower one.
                if (Math.abs(event.getX() - stopX(i)) < Math.abs(event.getX() - stopX(nearest))) {
                    nearest = i;
                }
            }
            if (nearest != mScale) {
                mScale = nearest;
                invalidate();
                if (mListener != null) {
                    mListener.onFontScaleChanged(mScale);
                }
            }
        }
        // Returning true for every event keeps the move and up events of the gesture coming to
        // this view.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is 40 dp, unless the parent's spec sets or limits it. The width always takes
        // the size in the spec.
        int h = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        mPaint.setColor(0xffcccccc);
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        canvas.drawLine(stopX(0), cy, stopX(STOPS - 1), cy, mPaint);
        for (int i = 0; i < STOPS; i++) {
            canvas.drawCircle(stopX(i), cy, radius() / 3f, mPaint);
        }
        mPaint.setColor(0xff4cb1fb);
        canvas.drawCircle(stopX(mScale), cy, radius(), mPaint);
    }
}
