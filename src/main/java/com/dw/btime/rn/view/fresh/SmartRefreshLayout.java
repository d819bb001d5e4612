/*
 * Measures itself from the parent's specs, then gives every child that is not GONE exactly the
 * padded inner size and places it at the top-left padding corner, so the visible children overlap,
 * each filling the whole padded area.
 */
package com.dw.btime.rn.view.fresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.rn.view.fresh.api.RefreshLayout;

/** Layout that holds the content of a refreshable list and lays every child over its padded area. */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec's size for AT_MOST and EXACTLY and the suggested minimum
        // only when the spec is UNSPECIFIED.
        int width = View.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = View.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Clamped at zero when padding exceeds the size, e.g. width 100 with 60 padding on each
        // side gives 0 instead of -20.
        int innerW = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerH = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(MeasureSpec.makeMeasureSpec(innerW, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(innerH, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Child bounds are in this view's own coordinates, so l, t, r and b are not
                // needed; each child spans its measured size from the padding corner.
                child.layout(getPaddingLeft(), getPaddingTop(),
                        getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            }
        }
    }
}
