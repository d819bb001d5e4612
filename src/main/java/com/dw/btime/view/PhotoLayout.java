/*
 * Lays children out as equal squares on a four-column grid with a 2 dp gap. Each child is placed
 * by the index in its LayoutParams rather than by child order. onMeasure sizes every visible child
 * to the same square and makes the height cover the rows up to the highest index in use. onLayout
 * then places each child in the cell its index gives.
 */
package com.dw.btime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Square photo tiles in rows of four across the full width, a small gap apart. Each child sits
 * at the grid position its LayoutParams index gives.
 */
public class PhotoLayout extends ViewGroup {
    private static final int COLUMNS = 4;
    private final int spacing;

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int index;

        public LayoutParams(int index) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.index = index;
        }
    }

    public PhotoLayout(Context context) {
        this(context, null);
    }

    public PhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Gaps are taken out first and the rest is split four ways, rounding down. At density 3, a
     * 1080 px width without padding gives spacing 6 and (1080 − 18) / 4 = 265 px tiles.
     */
    private int cellSize(int width) {
        return (width - getPaddingLeft() - getPaddingRight() - spacing * (COLUMNS - 1)) / COLUMNS;
    }

    private static int indexOf(View child, int fallback) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // Children whose params are not of this class use their child position as the index.
        return lp instanceof LayoutParams ? ((LayoutParams) lp).index : fallback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec as it is, whatever the spec's mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int size = cellSize(width);
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        int maxIndex = -1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(spec, spec);
                maxIndex = Math.max(maxIndex, indexOf(child, i));
            }
        }
        // Height follows the highest index, not the child count, so an unused index below it still
        // takes its cell. A highest index of 5 gives 2 rows, 2 × 265 + 6 = 536 px plus padding.
        int rows = maxIndex < 0 ? 0 : maxIndex / COLUMNS + 1;
        int height = getPaddingTop() + getPaddingBottom() + (rows == 0 ? 0 : rows * size + (rows - 1) * spacing);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int index = indexOf(child, i);
            // Index 5 lands at column 1, row 1, one tile plus one gap in from each padded edge.
            int x = getPaddingLeft() + (index % COLUMNS) * (size + spacing);
            int y = getPaddingTop() + (index / COLUMNS) * (size + spacing);
            child.layout(x, y, x + size, y + size);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // A child added without this class's params gets the current child count as its index.
        return new LayoutParams(getChildCount());
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(getChildCount());
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getChildCount());
    }
}
