package com.dw.btime.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Star bar for goods comments: a RatingBar that never shows less than its minimum rating.
 */
public class SimpleRatingBar extends RatingBar {
    private float mMinRating;

    public SimpleRatingBar(Context context) {
        super(context);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMinRating(float minRating) {
        mMinRating = minRating;
        if (getRating() < minRating) {
            setRating(minRating);
        }
    }

    @Override
    public void setRating(float rating) {
        super.setRating(Math.max(rating, mMinRating));
    }

    /**
     * An indicator bar only shows the rating; otherwise the user can change it.
     */
    public void setIndicator(boolean indicator) {
        setIsIndicator(indicator);
    }
}
