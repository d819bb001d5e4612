/*
 * Fits text into the view's padded box by binary search over whole text sizes, from 8 px up to the
 * size last set. For each candidate size it lays the text out with a StaticLayout and checks the
 * total height and each line's width. It refits when the text changes, when setTextSize changes
 * the upper bound, and when the view is resized. With the cache on, each result is stored by text
 * length, so later texts of that length skip the search.
 */
package com.dw.btime.module.baopai.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView whose text size shrinks to fit its box: the largest size, at most the one set, whose
 * wrapped text fits the width and height less the padding. With the size cache on, the fitted
 * size is remembered per text length.
 */
public class AutoResizeTextView extends TextView {
    /**
     * This is the lower bound in pixels. When even 8 px does not fit, 8 is used anyway.
     */
    private static final float MIN_TEXT_SIZE = 8f;
    private float maxTextSize;
    private boolean enableSizeCache;
    /**
     * The key is only the text's length, so two different texts of the same length share one
     * fitted size until the cache is cleared.
     */
    private final SparseIntArray sizeCache = new SparseIntArray();
    private final TextPaint testPaint = new TextPaint();

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size from the layout attributes, in pixels, becomes the first upper bound.
        maxTextSize = getTextSize();
    }

    public void setEnableSizeCache(boolean enable) {
        enableSizeCache = enable;
        sizeCache.clear();
    }

    @Override
    public void setTextSize(float size) {
        // The argument is in sp, as in TextView, and becomes the new maximum in pixels. Sizes
        // cached under the old maximum are dropped.
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        sizeCache.clear();
        adjustTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        adjustTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            sizeCache.clear();
            adjustTextSize();
        }
    }

    private void adjustTextSize() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        CharSequence text = getText();
        // Before the first layout the width and height are 0, so nothing is fitted yet.
        // onSizeChanged runs the fit once a size exists.
        if (width <= 0 || height <= 0 || text == null || text.length() == 0 || maxTextSize <= 0) {
            return;
        }
        int key = text.length();
        // -1 marks a length that is not cached, so the search runs.
        int size = enableSizeCache ? sizeCache.get(key, -1) : -1;
        if (size < 0) {
            int lo = (int) MIN_TEXT_SIZE;
            int hi = (int) maxTextSize;
            size = lo;
            while (lo <= hi) {
                // Example: the bounds are 8 and 40 and sizes up to 30 fit. Then 24 fits, 32 fails,
                // 28 and 30 fit, and 31 fails, so the result is 30.
                int mid = (lo + hi) >>> 1;
                if (fits(text, mid, width, height)) {
                    size = mid;
                    lo = mid + 1;
                } else {
                    hi = mid - 1;
                }
            }
            if (enableSizeCache) {
                sizeCache.put(key, size);
            }
        }
        // The superclass's two-argument setTextSize is used here. The one-argument override above
        // would reset the maximum and start the fit over again.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private boolean fits(CharSequence text, int size, int width, int height) {
        // A copy of the view's paint is used, so testing sizes does not change the text currently
        // drawn.
        testPaint.set(getPaint());
        testPaint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, testPaint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        if (layout.getHeight() > height) {
            return false;
        }
        // Word wrap keeps most lines within the width. A single word too long for the width can
        // still go over it, and that fails the fit.
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineWidth(i) > width) {
                return false;
            }
        }
        return true;
    }
}
