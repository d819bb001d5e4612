package com.dw.btime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The thin loading bar over a web page. The page's own progress (0 to 100) is shown as it comes;
 * between reports increaseAuto creeps the bar forward, up to 90 while the page loads and on to
 * 110 once it has loaded, the value at which the host hides the bar.
 */
public class WebViewProgressBar extends View {
    private static final int AUTO_LIMIT = 90;
    private static final int DONE = 110;

    private final Paint mPaint = new Paint();
    private int mProgress;

    public WebViewProgressBar(Context context) {
        this(context, null);
    }

    public WebViewProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xff4cb1fb);
    }

    public int getProgress() {
        return mProgress;
    }

    /** The page's progress; it never moves the bar back. */
    public void setProgress(int progress) {
        if (progress > mProgress || progress == 0) {
            mProgress = progress;
            invalidate();
        }
    }

    public void increaseAuto(int step) {
        int limit = mProgress >= 100 ? DONE : AUTO_LIMIT;
        if (mProgress < limit) {
            mProgress = Math.min(mProgress + step, limit);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int shown = Math.min(mProgress, 100);
        canvas.drawRect(0, 0, getWidth() * shown / 100f, getHeight(), mPaint);
    }
}
