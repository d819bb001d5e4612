package com.dw.btime.media.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * The shutter: takes a photo in photo mode (0), starts and stops clips in video mode (1). Around it
 * a ring shows the time recorded out of the maximum, split at each clip's mark; the last clip can
 * be chosen (shown red) before it is removed.
 */
public class ShootView extends View {
    public interface OnEventListener {
        void onShootClick();

        /** record: whether a clip is being recorded now. */
        void onRecordClick(boolean record);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRing = new RectF();
    /** Time recorded in total at the end of each clip. */
    private final ArrayList<Long> mMarks = new ArrayList<>();
    private OnEventListener mListener;
    private int mViewMode;
    private long mMaxTime = 1;
    /** Time recorded before the running clip. */
    private long mRecordedTime;
    private long mStartUptime;
    private boolean mRecording;
    private boolean mLastChosen;

    public ShootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) {
                    return;
                }
                if (mViewMode == 0) {
                    mListener.onShootClick();
                } else {
                    mListener.onRecordClick(mRecording);
                }
            }
        });
    }

    public void setOnEventListener(OnEventListener listener) {
        mListener = listener;
    }

    public void setMaxTime(int maxTime) {
        mMaxTime = Math.max(maxTime, 1);
        invalidate();
    }

    public void setViewMode(int mode) {
        mViewMode = mode;
        invalidate();
    }

    public void startRecording() {
        mRecording = true;
        mLastChosen = false;
        mStartUptime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stopRecording() {
        if (mRecording) {
            mRecordedTime = getAllTime();
            mRecording = false;
        }
        invalidate();
    }

    /** The time recorded in all clips, the running one included. */
    public long getAllTime() {
        if (mRecording) {
            return mRecordedTime + SystemClock.uptimeMillis() - mStartUptime;
        }
        return mRecordedTime;
    }

    /** Ends a clip at the time recorded so far. */
    public void mark() {
        mMarks.add(getAllTime());
        invalidate();
    }

    /** Removes the last clip; the time goes back to the mark before it. */
    public void removeMark() {
        if (!mMarks.isEmpty()) {
            mMarks.remove(mMarks.size() - 1);
        }
        mRecordedTime = mMarks.isEmpty() ? 0 : mMarks.get(mMarks.size() - 1);
        mLastChosen = false;
        invalidate();
    }

    public void chooseLastMark() {
        mLastChosen = !mMarks.isEmpty();
        invalidate();
    }

    public void clearChosen() {
        mLastChosen = false;
        invalidate();
    }

    public void reset() {
        mMarks.clear();
        mRecordedTime = 0;
        mRecording = false;
        mLastChosen = false;
        invalidate();
    }

    private float sweep(long time) {
        return 360f * Math.min(time, mMaxTime) / mMaxTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = 4 * getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - stroke / 2;
        mRing.set(cx - r, cy - r, cx + r, cy + r);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(0x80FFFFFF);
        canvas.drawCircle(cx, cy, r, mPaint);
        if (mViewMode == 1) {
            long all = getAllTime();
            mPaint.setColor(0xFFFFC107);
            canvas.drawArc(mRing, -90, sweep(all), false, mPaint);
            if (mLastChosen) {
                long before = mMarks.size() > 1 ? mMarks.get(mMarks.size() - 2) : 0;
                mPaint.setColor(Color.RED);
                canvas.drawArc(mRing, -90 + sweep(before), sweep(all) - sweep(before), false, mPaint);
            }
            mPaint.setColor(Color.WHITE);
            for (Long mark : mMarks) {
                canvas.drawArc(mRing, -90 + sweep(mark) - 1, 2, false, mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.FILL);
        if (mViewMode == 0) {
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, r - 2 * stroke, mPaint);
        } else {
            mPaint.setColor(Color.RED);
            if (mRecording) {
                float half = r / 3;
                canvas.drawRect(cx - half, cy - half, cx + half, cy + half, mPaint);
                postInvalidateOnAnimation();
            } else {
                canvas.drawCircle(cx, cy, r - 2 * stroke, mPaint);
            }
        }
    }
}
