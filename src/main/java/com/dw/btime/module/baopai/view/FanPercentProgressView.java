/*
 * Draws download progress as a dimmed pie wedge over the part not yet done. The wedge shrinks
 * clockwise from 12 o'clock as progress rises.
 */
package com.dw.btime.module.baopai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Download progress drawn as a pie: the part not yet done stays dimmed. */
public class FanPercentProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public FanPercentProgressView(Context context) {
        this(context, null);
    }

    public FanPercentProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(0x99, 0, 0, 0));
        paint.setStyle(Paint.Style.FILL);
    }

    /** progress in percent, 0..100 */
    public void setProgress(int progress) {
        // Clamped to 0..100, so 150 draws as 100 (no wedge) and -5 draws as 0 (a full disc).
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        oval.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float done = 360f * progress / 100f;
        // Starts at the top (-90 degrees) plus the done angle and sweeps the rest. At 25 percent
        // it starts at 0 degrees and sweeps 270, leaving the top-right quarter clear.
        canvas.drawArc(oval, -90 + done, 360 - done, true, paint);
    }
}
