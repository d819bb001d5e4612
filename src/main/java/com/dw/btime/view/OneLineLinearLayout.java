/*
 * Horizontal LinearLayout that keeps all children on one row. Children are re-measured to fit the
 * inner width, and after layout any child whose right edge passes the inner right edge is made
 * INVISIBLE. Hidden children are tracked, so a later layout makes them VISIBLE again once they
 * fit.
 */
package com.dw.btime.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class OneLineLinearLayout extends LinearLayout {
    /**
     * Weak keys let children removed from the layout be garbage-collected without being cleared
     * from this set.
     */
    private final Set<View> mHiddenChildren = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public OneLineLinearLayout(Context context) {
        this(context, null);
    }

    public OneLineLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OneLineLinearLayout(Context context,
                               @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Caps each child at the inner width after the normal measure, so no single child is wider
        // than the row.
        int childLeftWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.AT_MOST);
        measureChildren(childLeftWidthSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A lone child is never hidden, even if it overflows.
        if (getChildCount() == 1) {
            return;
        }
        // The loop starts at getChildCount(), one past the last index; getChildAt returns null
        // there, which the null check covers.
        for (int i = getChildCount(); i >= 0; i--) {
            View childView = getChildAt(i);
            if (childView != null && childView.getRight() > (r - l - getPaddingRight())) {
                childView.setVisibility(View.INVISIBLE);
                mHiddenChildren.add(childView);
            } else if (mHiddenChildren.remove(childView) && childView.getVisibility() == View.INVISIBLE) {
                childView.setVisibility(View.VISIBLE);
            }
        }
    }
}
