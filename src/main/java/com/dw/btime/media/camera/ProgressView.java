package com.dw.btime.media.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * The recording progress over the maximum duration, split at each pause; the minimum duration is
 * marked, and the last part can be shown as about to be removed.
 */
public class ProgressView extends View {
    public enum State {
        START, PAUSE
    }

    private final Paint mPaint = new Paint();
    private final ArrayList<Long> mProgressList = new ArrayList<>();
    private long mMaxTime = 1;
    private long mMinTime;
    private State mState = State.PAUSE;
    private long mStartUptime;
    private boolean mPreRemove;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimePoints(long maxTime, long minTime) {
        mMaxTime = Math.max(maxTime, 1);
        mMinTime = minTime;
        invalidate();
    }

    public void setCurrentState(State state) {
        mState = state;
        if (state == State.START) {
            mStartUptime = SystemClock.uptimeMillis();
            mPreRemove = false;
        }
        invalidate();
    }

    /** Adds a split at progress (ms recorded in total). */
    public void putProgressList(int progress) {
        mProgressList.add((long) progress);
        invalidate();
    }

    /** Removes the last split and returns it, or 0 when there is none. */
    public long removeLastProgress() {
        mPreRemove = false;
        long last = mProgressList.isEmpty() ? 0 : mProgressList.remove(mProgressList.size() - 1);
        invalidate();
        return last;
    }

    /** The total recorded up to the last split. */
    public long getLastProgress() {
        return mProgressList.isEmpty() ? 0 : mProgressList.get(mProgressList.size() - 1);
    }

    /** Shows the last part as about to be removed, or normal again. */
    public void preRemoveLastProgress(boolean pending) {
        mPreRemove = pending;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        long current = getLastProgress();
        if (mState == State.START) {
            current = Math.min(mMaxTime, current + SystemClock.uptimeMillis() - mStartUptime);
            postInvalidateOnAnimation();
        }
        float x = w * (float) current / mMaxTime;
        mPaint.setColor(0xFFFFC107);
        canvas.drawRect(0, 0, x, h, mPaint);
        if (mPreRemove && !mProgressList.isEmpty()) {
            long before = mProgressList.size() > 1 ? mProgressList.get(mProgressList.size() - 2) : 0;
            mPaint.setColor(Color.RED);
            canvas.drawRect(w * (float) before / mMaxTime, 0, x, h, mPaint);
        }
        mPaint.setColor(Color.WHITE);
        for (Long p : mProgressList) {
            float px = w * (float) p / mMaxTime;
            canvas.drawRect(px - 1, 0, px + 1, h, mPaint);
        }
        if (mMinTime > 0 && current < mMinTime) {
            float mx = w * (float) mMinTime / mMaxTime;
            canvas.drawRect(mx - 1, 0, mx + 1, h, mPaint);
        }
    }
}
