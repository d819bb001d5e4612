/*
 * Draws five stars in a horizontal row and lets a touch pick a whole-star rating. The constructor
 * adds one ImageView per star and calls setStar, which repaints every child from the current
 * value. onTouchEvent turns the finger's x position into a star count and, only when that count
 * changes, repaints and passes it to the listener. Calling setStar from code repaints without
 * notifying the listener.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;

/**
 * A row of STAR_COUNT stars. While clickable, touching it selects the star under the finger and
 * tells the listener.
 */
public class BTRatingBar extends LinearLayout {
    private static final int STAR_COUNT = 5;

    /**
     * Starts at STAR_COUNT, so a new bar shows every star selected.
     */
    private float star = STAR_COUNT;
    private OnRatingChangeListener listener;

    public interface OnRatingChangeListener {
        void onRatingChange(float rating);
    }

    public BTRatingBar(Context context) {
        this(context, null);
    }

    public BTRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            ImageView starView = new ImageView(context);
            addView(starView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setStar(star);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public float getStar() {
        return star;
    }

    /**
     * Star i (counting from 0) is selected when i < star, so a value of 2.5 lights stars 0, 1 and
     * 2, three in all.
     */
    public void setStar(float star) {
        this.star = star;
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < star ? R.drawable.ic_lit_remark_star_selected
                    : R.drawable.ic_lit_remark_star_normal);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A bar that is not clickable, or has not been laid out yet, gets default touch handling;
        // the width check also keeps the division below from dividing by zero.
        if (!isClickable() || getWidth() <= 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Each star takes an equal share of the width. With width 500 and x 230: 230 * 5 / 500
            // = 2.3, cut to 2, plus 1 gives star 3. The clamp keeps the result in 1..5 when the
            // finger moves past either edge.
            int selected = (int) (event.getX() * STAR_COUNT / getWidth()) + 1;
            selected = Math.max(1, Math.min(STAR_COUNT, selected));
            if (selected != star) {
                setStar(selected);
                if (listener != null) {
                    listener.onRatingChange(selected);
                }
            }
        }
        // Consumes every event, up and cancel included, so that the move events after a down keep
        // coming to this view.
        return true;
    }
}
