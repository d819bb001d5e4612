/*
 * Draws one dot image per page inside the child with id page_indicator, using the focus drawable
 * for the current page and the unfocus drawable for the rest. The container is looked up in
 * onFinishInflate, so the view must come from a layout holding that child before any page call.
 * setPageCount rebuilds the dots and resets to page 0. setCurrentPage swaps images in place, and
 * setFocusResId changes the stored drawables and redraws the current page.
 */
package com.dw.btime.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.util.BTLog;

public class Indicator extends LinearLayout {

    private ViewGroup container;
    private int pageCount = 0;
    private int focusResId = R.drawable.indicator_dot_focused;
    private int unfocusResId = R.drawable.indicator_dot_unfocused;
    private int currentPage = 0;

    public Indicator(Context context) {
        super(context);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageCount(int pageCount, int focusResId, int unfocusResId,
            int unfocusLeftMarginPx) {
        this.pageCount = pageCount;
        this.currentPage = 0;
        this.focusResId = focusResId;
        this.unfocusResId = unfocusResId;
        LinearLayout.LayoutParams lpFocus = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lpUnFocus = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Only dots after the first get the left margin, so the gaps fall between dots; three
        // pages with an 8px margin give two 8px gaps.
        lpUnFocus.leftMargin = unfocusLeftMarginPx;
        if (container != null) {
            container.removeAllViews();
        }
        for (int i = 0; i < this.pageCount; i++) {
            ImageView img = new ImageView(getContext());
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (i == 0) {
                img.setImageResource(focusResId);
                container.addView(img, lpFocus);
            } else {
                img.setImageResource(unfocusResId);
                container.addView(img, lpUnFocus);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            container = findViewById(R.id.page_indicator);
        } catch (Resources.NotFoundException e) {
            BTLog.e("btime", "Can't find necessary layout elements for Indicator");
        }
    }

    /**
     * Applies the passed drawables for this redraw only; currentPage and the stored ids stay
     * unchanged, so a later setFocusResId redraws the previously stored page.
     */
    public void setCurrentPage(int currentIx, int focusedResId, int unfocusedResId) {
        ImageView img;
        for (int i = 0; i < pageCount; i++) {
            img = (ImageView) container.getChildAt(i);
            if (i == currentIx) {
                img.setImageResource(focusedResId);
            } else {
                img.setImageResource(unfocusedResId);
            }
        }
    }

    /**
     * An index outside 0 to pageCount-1 leaves every dot unfocused.
     */
    public void setCurrentPage(int currentIx) {
        this.currentPage = currentIx;
        ImageView img;
        for (int i = 0; i < pageCount; i++) {
            img = (ImageView) container.getChildAt(i);
            if (i == currentIx) {
                img.setImageResource(focusResId);
            } else {
                img.setImageResource(unfocusResId);
            }
        }
    }

    public void setFocusResId(int focusResId, int unfocusResId) {
        this.focusResId = focusResId;
        this.unfocusResId = unfocusResId;
        setCurrentPage(currentPage);
    }

}
