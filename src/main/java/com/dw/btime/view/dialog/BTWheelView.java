/*
 * Draws a vertical picker of WheelItem names. The rows are mItemHeight tall, and the middle row
 * sits between two lines. mOffset is the scroll position, kept within 0..maxOffset. A finger drag
 * changes mOffset directly through the GestureDetector. Flings and animated selections run through
 * a Scroller whose end lands on a row boundary, and computeScroll copies the Scroller's position
 * into mOffset each frame. When the Scroller ends, or the finger lifts while nothing scrolls,
 * settle either starts a snap to the nearest row or, when already on one, stores that index and
 * reports it to the listener if it changed. isFinished combines the Scroller state with mTouching.
 */
package com.dw.btime.view.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.dw.btime.dto.mall.AreaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picking wheel: the rows scroll under a fixed middle row, and the row that comes to
 * rest there is the selection, reported as (index, wheel order) to the listener.
 */
public class BTWheelView extends View {

    /**
     * name is the drawn text; id is carried for callers and not used by the wheel.
     */
    public static class WheelItem {
        public int id;
        public String name;

        public WheelItem(String name, int id) {
            this.name = name;
            this.id = id;
        }

        public WheelItem(AreaItem item) {
            // A null id from the AreaItem becomes 0.
            this(item.getTitle(), item.getId() == null ? 0 : item.getId());
        }
    }

    public interface OnBTWheelViewSelectedListener {
        void onSelected(int index, int order);
    }

    /**
     * The wheel keeps its own list: setData copies the items into it, and destory clears it.
     */
    private final List<WheelItem> mItems = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private OnBTWheelViewSelectedListener mListener;
    private int mOrder = 1;
    private int mWheelCount = 1;
    private int mParentViewWidth;
    private int mHalfOffset = 1;
    private float mTextSize;
    private int mItemHeight;
    /** Scroll offset in pixels: row i sits in the middle when it equals i * mItemHeight. */
    private int mOffset;
    /**
     * This is the index last set or reported. settle compares against it so a row is reported only
     * once.
     */
    private int mSelected;
    /**
     * This is true from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, so isFinished reports false
     * while a finger is on the wheel.
     */
    private boolean mTouching;

    public BTWheelView(Context context) {
        this(context, null);
    }

    public BTWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BTWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(context);
        mLinePaint.setColor(0xffe0e0e0);
        mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        mPaint.setTextAlign(Paint.Align.CENTER);
        setWheelTextSize(16);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling or snap, so touching the wheel catches it where it is.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which raises the offset and
                // shows later rows. setOffset clamps the result.
                setOffset(mOffset + (int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because an upward fling (negative velocityY) must raise
                // the offset. The fling is bounded to 0..maxOffset.
                mScroller.fling(0, mOffset, 0, (int) -velocityY, 0, 0, 0, maxOffset());
                // End the fling on a row.
                int end = Math.round(mScroller.getFinalY() / (float) mItemHeight) * mItemHeight;
                // For example, with rows 40 px tall, a final Y of 130 rounds to row 3, giving 120,
                // which is then clamped to the valid range.
                mScroller.setFinalY(Math.max(0, Math.min(end, maxOffset())));
                // Starts the frame loop in which computeScroll advances the fling.
                postInvalidate();
                return true;
            }
        });
    }

    public void setOnBTWheelViewSelectedListener(OnBTWheelViewSelectedListener listener) {
        mListener = listener;
    }

    /** This wheel's place (1-based) among the wheels of its dialog; it goes back with each selection. */
    public void setWheelOrder(int order) {
        mOrder = order;
    }

    /** How many wheels share the parent width. */
    public void setWheelCount(int count) {
        mWheelCount = count;
        requestLayout();
    }

    public void setParentViewWidth(int width) {
        mParentViewWidth = width;
        requestLayout();
    }

    /** Rows shown above and below the middle row. */
    public void setHalfOffset(int halfOffset) {
        mHalfOffset = Math.max(0, halfOffset);
        requestLayout();
    }

    /** Text size in sp. */
    public void setWheelTextSize(int sp) {
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        mPaint.setTextSize(mTextSize);
        // For example, 16 sp at density 3 gives 48 px text and rows of 115 px, since 115.2 is
        // truncated.
        mItemHeight = (int) (mTextSize * 2.4f);
        requestLayout();
    }

    public void setData(List<WheelItem> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        mScroller.forceFinished(true);
        // The previous selection is kept when it is still in range; otherwise the wheel moves to
        // the last row. An empty list goes to the empty branch of setselection.
        setselection(Math.min(mSelected, Math.max(0, mItems.size() - 1)));
    }

    /** Moves to index at once without telling the listener. */
    public void setselection(int index) {
        setselection(index, true, false);
    }

    /** Moves to index, at once or scrolling, and tells the listener when notify is set. */
    public void setselection(int index, boolean immediately, boolean notify) {
        // With no items, the wheel resets to row 0 and reports nothing.
        if (mItems.isEmpty()) {
            mSelected = 0;
            mOffset = 0;
            invalidate();
            return;
        }
        index = Math.max(0, Math.min(index, mItems.size() - 1));
        // Stops any running scroll so it cannot carry the wheel away from the new index.
        mScroller.forceFinished(true);
        if (immediately) {
            mOffset = index * mItemHeight;
            mSelected = index;
            invalidate();
            if (notify && mListener != null) {
                mListener.onSelected(index, mOrder);
            }
        } else {
            // In the animated path, mSelected and the listener are updated only when the scroll
            // ends, through computeScroll and settle, and only if the row differs from mSelected.
            mScroller.startScroll(0, mOffset, 0, index * mItemHeight - mOffset);
            invalidate();
        }
    }

    public boolean isFinished() {
        // A wheel counts as finished only when no scroll is running and no finger is down.
        return mScroller.isFinished() && !mTouching;
    }

    /** Stops any scrolling and rests on the row nearest the middle. */
    public void resetWheel() {
        mScroller.forceFinished(true);
        mTouching = false;
        if (!mItems.isEmpty()) {
            // This snaps onto the nearest row but leaves mSelected and the listener untouched.
            mOffset = nearestIndex() * mItemHeight;
        }
        invalidate();
    }

    public void destory() {
        mScroller.forceFinished(true);
        mListener = null;
        mItems.clear();
    }

    private int maxOffset() {
        // The offset at which the last row is centred. For example, 24 rows of 115 px give 2645;
        // an empty list gives 0.
        return Math.max(0, (mItems.size() - 1) * mItemHeight);
    }

    private int nearestIndex() {
        if (mItemHeight <= 0) {
            return 0;
        }
        // Rounds to the closest row and clamps it to the last index. For example, an offset of 130
        // with 40 px rows gives round(3.25) = 3.
        return Math.max(0, Math.min(Math.round(mOffset / (float) mItemHeight), mItems.size() - 1));
    }

    private void setOffset(int offset) {
        mOffset = Math.max(0, Math.min(offset, maxOffset()));
        invalidate();
    }

    private void settle() {
        if (mItems.isEmpty()) {
            return;
        }
        int index = nearestIndex();
        // When the offset is between rows, this starts a snap scroll. When that scroll ends,
        // computeScroll calls settle again, and this time the offset is on a row.
        if (mOffset != index * mItemHeight) {
            mScroller.startScroll(0, mOffset, 0, index * mItemHeight - mOffset);
            invalidate();
            return;
        }
        // Reports only a change, so snapping back onto the same row calls the listener nothing.
        if (index != mSelected) {
            mSelected = index;
            if (mListener != null) {
                mListener.onSelected(index, mOrder);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItems.isEmpty()) {
            return false;
        }
        // Keeps a parent scroll view from taking over the vertical drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        // The detector sees each event first, so onDown stops the Scroller before the touch state
        // below is updated.
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouching = false;
            // After a fling, the Scroller is still running, so settle is left to computeScroll
            // when the fling ends.
            if (mScroller.isFinished()) {
                settle();
            }
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // This is false once the Scroller was already finished, so a settled wheel does not settle
        // again on later frames.
        if (mScroller.computeScrollOffset()) {
            setOffset(mScroller.getCurrY());
            if (mScroller.isFinished()) {
                settle();
            } else {
                // Requests the next frame, which calls computeScroll again.
                postInvalidate();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (mParentViewWidth > 0 && mWheelCount > 0) {
            // Each wheel gets an equal share of the parent width.
            width = mParentViewWidth / mWheelCount;
        }
        // This is 2 × mHalfOffset + 1 rows. For example, mHalfOffset 1 with 115 px rows gives 345
        // px.
        int height = mItemHeight * (mHalfOffset * 2 + 1);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerY = getHeight() / 2;
        // top is the upper edge of the middle row; the two lines frame that row.
        int top = centerY - mItemHeight / 2;
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mLinePaint);
        if (mItems.isEmpty() || mItemHeight <= 0) {
            return;
        }
        // One extra row on each side is drawn so that rows partly visible at the edges appear
        // while the wheel scrolls.
        int first = Math.max(0, mOffset / mItemHeight - mHalfOffset - 1);
        int last = Math.min(mItems.size() - 1, mOffset / mItemHeight + mHalfOffset + 1);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Shifting by half of ascent plus descent centres the text vertically on y.
        float baseline = -(fm.ascent + fm.descent) / 2;
        for (int i = first; i <= last; i++) {
            WheelItem item = mItems.get(i);
            if (item == null || item.name == null) {
                continue;
            }
            // Row i is centred where its offset i × mItemHeight equals mOffset.
            float y = centerY + i * mItemHeight - mOffset;
            float distance = Math.abs(y - centerY) / (float) mItemHeight;
            // A row within half a row of the middle is drawn dark; all others are grey.
            mPaint.setColor(distance < 0.5f ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0xaa, 0xaa, 0xaa));
            canvas.drawText(item.name, getWidth() / 2f, y + baseline, mPaint);
        }
    }
}
