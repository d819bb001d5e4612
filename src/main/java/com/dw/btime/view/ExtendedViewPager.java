/*
 * ViewPager whose paging can be switched off, which asks certain scrollable child views whether
 * they can still scroll before a drag turns the page, and which can take its height from its first
 * child. With wrap-content on, onMeasure measures that child with the pager's own specs and
 * computeMeasuredHeight picks the height, optionally doubled with extra spacing.
 */
package com.dw.btime.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dw.btime.R;
import com.dw.btime.treasury.view.TreasuryContentListView;
import com.dw.btime.view.growth.GrowthGraphView;

public class ExtendedViewPager extends ViewPager {
    private static final String TAG = "ExtendedViewPager";
    /**
     * When false the pager neither intercepts nor consumes touches, so swiping between pages
     * stops.
     */
    private boolean scrollable = true;
    private boolean needDoubleHeight = false;
    private boolean needWrapContent = false;

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof TouchImageView) {
            return ((TouchImageView) v).canScrollHorizontallyFroyo(-dx);
        } else if (v instanceof ZoomImageView) {
            return ((ZoomImageView) v).canScrollHorizontallyFroyo(-dx);
        } else if (v instanceof BTRecyclerView) {
            return ((BTRecyclerView) v).canScrollHorizontallyFroyo(-dx);
        } else if (v instanceof GrowthGraphView) {
            return ((GrowthGraphView) v).canScrollHorizontallyFroyo(-dx);
        } else if (v instanceof TreasuryContentListView) {
            return ((TreasuryContentListView) v).canScrollHorizontallyFroyo(-dx);
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.scrollable) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException exception) {
                exception.printStackTrace();
                return false;
            }
        }
        return false;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event)  {
        if (this.scrollable) {
            try {
                return super.onTouchEvent(event);
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the height is overridden; width keeps the base measure. The first child in child
        // order sets it, which need not be the page on screen.
        if (needWrapContent) {
            int childWidthMeasureSpec;
            int childHeightMeasureSpec;
            View child = getChildAt(0);
            if (child != null) {
                childWidthMeasureSpec = widthMeasureSpec;
                childHeightMeasureSpec = heightMeasureSpec;
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
            int measuredHeight = computeMeasuredHeight(heightMeasureSpec, child);

            setMeasuredDimension(getMeasuredWidth(), measuredHeight);
        }
    }

    /**
     * EXACTLY keeps the spec size; AT_MOST takes the smaller of child and limit, e.g. limit 500
     * and child 300 give 300; UNSPECIFIED takes the child height, or 0 without a child.
     */
    private int computeMeasuredHeight(int heightMeasureSpec, View child) {
        int childHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int childMaxHeight = MeasureSpec.getSize(heightMeasureSpec);
        int measuredHeight = childMaxHeight;
        if (childHeightMode != MeasureSpec.EXACTLY) {
            int childHeight = 0;
            if (child != null) {
                childHeight = child.getMeasuredHeight();
            }
            if (childHeightMode == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(childHeight, childMaxHeight);
            } else {
                measuredHeight = childHeight;
            }
        }
        if (needDoubleHeight) {
            // Example: height 300, spacing 10 and padding 8 give 300 * 2 + 10 + 8 * 2 = 626.
            // Doubling only takes effect with wrap-content on, since this method is reached only
            // from that path.
            measuredHeight = measuredHeight * 2 + getResources().getDimensionPixelSize(R.dimen.mall_item_detail_template_verticalSpacing) + getResources().getDimensionPixelSize(R.dimen.mall_item_detail_template_padding) * 2;
        }
        return measuredHeight;
    }

    public void setNeedDoubleHeight(boolean needDoubleHeight) {
        this.needDoubleHeight = needDoubleHeight;
    }

    public void setNeedWrapContent(boolean needWrapContent) {
        this.needWrapContent = needWrapContent;
    }

}
