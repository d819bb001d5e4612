/*
 * RecyclerView decoration that draws a 2-pixel line after each item, below it in vertical lists
 * and to its right in horizontal ones. getItemOffsets reserves that 2-pixel gap, and onDraw paints
 * the line into it for each currently attached child.
 */
package com.dw.btime.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 用droid的相关class生成一个分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * 水平的列表orientation
     */
    public static final int HORIZONTAL_LIST = 0;

    /**
     * 竖向列表orientation
     */
    public static final int VERTICAL_LIST = 1;

    private int orientation;

    /**
     * One drawable is reused for every line by resetting its bounds before each draw.
     */
    private Drawable divider = new ColorDrawable(0xfff0f0f0);

    public DividerItemDecoration(int orientation){
        setOrientation(orientation);
    }

    /**
     * Only the two list constants are accepted, and the constructor calls this method, so an
     * invalid orientation fails when the object is built.
     */
    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Any orientation other than vertical is horizontal, because setOrientation allows only
        // these two values.
        if (orientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    //竖向列表
    private void drawVertical(Canvas c, RecyclerView parent) {
        // Vertical lines span the parent's width minus its left and right padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The line starts below the child's bottom margin; for example, bottom 100 with margin
            // 8 gives a line from 108 to 110.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + 2;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    //横向列表
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        // Horizontal lines span the parent's height minus its top and bottom padding.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            // A 2-pixel-wide line starts right after each child's right margin.
            final int right = left + 2;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Space is reserved after every item, at the bottom for vertical lists and on the right for
     * horizontal ones, sized to the 2-pixel line that is drawn there.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, 2);
        } else {
            outRect.set(0, 0, 2, 0);
        }
    }
}
