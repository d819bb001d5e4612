/*
 * An ImageView that, when checkable, draws a round check marker near its top right corner and
 * turns taps in the top right quarter into toggles of its checked state. Touches elsewhere, or any
 * touch while it is not checkable or is disabled, go to ImageView as usual, so plain clicks still
 * work. Toggles from taps go through setChecked, which redraws the view and notifies the listener.
 */
package com.dw.btime.album;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image with a check mark in its top right corner; when checkable, a tap on that corner
 * toggles it, a tap elsewhere is a plain click.
 */
public class CheckImageView extends ImageView {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckImageView thumbnail, boolean isChecked);
    }

    private boolean mCheckable;
    private boolean mChecked;
    private OnCheckedChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CheckImageView(Context context) {
        this(context, null);
    }

    public CheckImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCheckable(boolean checkable) {
        mCheckable = checkable;
        invalidate();
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Tells the listener only when the state changes.
     */
    public void setChecked(boolean checked) {
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        invalidate();
        if (mListener != null) {
            mListener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    private float checkRadius() {
        // One eighth of the shorter side. For example, a view 200 by 160 gets a radius of 20.
        return Math.min(getWidth(), getHeight()) / 8f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is the whole top right quarter, which is larger than the drawn circle.
        if (mCheckable && isEnabled() && event.getX() > getWidth() / 2f && event.getY() < getHeight() / 2f) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setChecked(!mChecked);
            }
            // Every event in that quarter is consumed, so a touch-down there does not start a
            // normal click; only the touch-up toggles.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mCheckable) {
            return;
        }
        float r = checkRadius();
        // The centre sits 1.5 radii in from the right and top edges, which leaves half a radius of
        // margin. With r = 20 the centre is at (width - 30, 30).
        float cx = getWidth() - r * 1.5f;
        float cy = r * 1.5f;
        // A checked view draws a filled light-blue disc; an unchecked one draws a white ring whose
        // stroke is a quarter of the radius.
        mPaint.setStyle(mChecked ? Paint.Style.FILL : Paint.Style.STROKE);
        mPaint.setStrokeWidth(r / 4);
        mPaint.setColor(mChecked ? 0xff4fc3f7 : 0xffffffff);
        canvas.drawCircle(cx, cy, r, mPaint);
    }
}
