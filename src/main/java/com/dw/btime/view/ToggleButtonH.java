/*
 * Draws a rounded track and a white knob whose place follows mPosition, and toggles on its own
 * clicks. A click flips mChecked and starts a slide of mPosition from wherever it stands, so the
 * drawn knob trails the reported state for the slide time. setChecked jumps straight to the end
 * state instead, cancelling any slide.
 */
package com.dw.btime.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal on/off switch. A tap slides the knob across and tells the listener at once; while
 * the knob slides the switch takes no new state (isToggleEnable is false).
 */
public class ToggleButtonH extends View implements View.OnClickListener {

    public interface OnToggleChangeListener {
        void onToggle(boolean on);
    }

    private static final int SCROLL_DURATION = 200;
    private static final int COLOR_ON = 0xff4cd964;
    private static final int COLOR_OFF = 0xffe5e5e5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private OnToggleChangeListener mListener;
    private boolean mChecked;
    /** Knob position: 0 is off, 1 is on. */
    private float mPosition;
    /**
     * Set by a click and cleared by the end listener, so isToggleEnable can tell whether a slide
     * is running.
     */
    private ValueAnimator mAnimator;

    public ToggleButtonH(Context context) {
        this(context, null);
    }

    public ToggleButtonH(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButtonH(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    public void setListener(OnToggleChangeListener listener) {
        mListener = listener;
    }

    public boolean isChecked() {
        return mChecked;
    }

    /** Sets the state without telling the listener. */
    public void setChecked(boolean checked) {
        if (mAnimator != null) {
            // Cancelling first stops a running slide from overwriting mPosition after this jump.
            mAnimator.cancel();
        }
        mChecked = checked;
        mPosition = checked ? 1f : 0f;
        invalidate();
    }

    public boolean isToggleEnable() {
        return isEnabled() && (mAnimator == null || !mAnimator.isRunning());
    }

    /** How long the knob takes to slide across, in ms. */
    public int getScrollDuration() {
        return SCROLL_DURATION;
    }

    @Override
    public void onClick(View v) {
        if (!isToggleEnable()) {
            return;
        }
        mChecked = !mChecked;
        // Starts from the current mPosition, not from 0 or 1, so the slide begins where the knob
        // is drawn.
        mAnimator = ValueAnimator.ofFloat(mPosition, mChecked ? 1f : 0f);
        mAnimator.setDuration(SCROLL_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
            }
        });
        mAnimator.start();
        if (mListener != null) {
            mListener.onToggle(mChecked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Asks for 51 by 31 dp, 153 by 93 pixels at density 3, and lets the parent's specs
        // override it.
        setMeasuredDimension(resolveSize((int) (51 * d), widthMeasureSpec), resolveSize((int) (31 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float r = h / 2f;
        // The track colour switches at the halfway point of the slide rather than fading.
        mPaint.setColor(mPosition > 0.5f ? COLOR_ON : COLOR_OFF);
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        mPaint.setColor(0xffffffff);
        float inset = h * 0.06f;
        // The knob's centre runs from r to w - r: in a 153 by 93 view r is 46.5, so it moves from
        // 46.5 to 106.5; its radius leaves a gap of 6% of the height to the track edge.
        float cx = r + (w - 2 * r) * mPosition;
        canvas.drawCircle(cx, r, r - inset, mPaint);
    }
}
