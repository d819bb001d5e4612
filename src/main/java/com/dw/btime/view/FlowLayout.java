/*
 * Lays out child views left to right in rows. A new row starts whenever the next child, with its
 * horizontal margins, would pass the width inside the padding. onMeasure measures each child and
 * sums the row heights to size the view. onLayout splits the rows again from the measured sizes,
 * records each row's children, height and start x in three parallel lists, and then positions the
 * children. Container gravity shifts each row horizontally and the whole block vertically, while a
 * child's own vertical gravity places it inside its row.
 */
package com.dw.btime.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.R;

import java.util.ArrayList;
import java.util.List;

@TargetApi(14)
public class FlowLayout extends ViewGroup {
    /**
     * Holds both a horizontal and a vertical part; setGravity fills in whichever part is missing,
     * and onLayout reads each half through its mask.
     */
    private int mGravity = (supportsRtlGravity() ? Gravity.START : Gravity.LEFT) | Gravity.TOP;
    /**
     * mLines, mLineHeights and mLineStarts are parallel lists with one entry per row at the same
     * index, and they are cleared and refilled on every onLayout call.
     */
    private final List<List<View>> mLines = new ArrayList<>();
    private final List<Integer> mLineHeights = new ArrayList<>();
    /**
     * Each start is the x where the row's first child margin box begins, with left padding
     * included.
     */
    private final List<Integer> mLineStarts = new ArrayList<>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Only the attribute at index 0 of the FlowLayout styleable is read. A positive value goes
        // through setGravity; otherwise the default top-start gravity stays. The TypedArray is
        // recycled in finally even if reading throws.
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.FlowLayout, defStyle, 0);
        try {
            int index = a.getInt(0, -1);
            if (index > 0) {
                setGravity(index);
            }
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The wrap limit is the spec size minus horizontal padding; it is also the AT_MOST cap for
        // wrap-content children.
        final int maxWidth = MeasureSpec.getSize(widthMeasureSpec) -
                getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = 0;
        int lineWidth = 0;
        int lineHeight = 0;

        // 已占用的高度，包含上下内边距
        int usedHeight = getPaddingTop() + getPaddingBottom();

        int childHeight = 0;
        int childWidth = 0;
        int childHeightMode = MeasureSpec.AT_MOST;
        int childWidthMode = MeasureSpec.AT_MOST;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            boolean lastViewInGroup = (i == count - 1);
            // A gone child takes no space, but when it is the last child the pending row must
            // still be counted here, since continue skips the close-out at the end of the loop.
            if (child.getVisibility() == View.GONE) {
                if (lastViewInGroup) {
                    width = Math.max(width, lineWidth);
                    usedHeight += lineHeight;
                }
                continue;
            }


            // This measurement is followed by the explicit measure call below, whose specs depend
            // only on the child's own params and the parent specs, so the sizes read afterwards
            // come from that second call.
            measureChildWithMargins(child, widthMeasureSpec, lineWidth, heightMeasureSpec,
                    usedHeight);

            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // Width spec: MATCH_PARENT gets exactly the wrap width minus its margins, a fixed size
            // gets exactly that size, and WRAP_CONTENT gets at most the wrap width.
            if (lp.width == LayoutParams.MATCH_PARENT) {
                childWidth = maxWidth - (lp.leftMargin + lp.rightMargin);
                childWidthMode = MeasureSpec.EXACTLY;
            } else if (lp.width >= 0) {
                childWidth = lp.width;
                childWidthMode = MeasureSpec.EXACTLY;
            } else {
                childWidth = maxWidth;
                childWidthMode = MeasureSpec.AT_MOST;
            }

            // Height spec: a fixed height is exact. Otherwise an UNSPECIFIED parent passes
            // UNSPECIFIED, and any other parent mode caps the child at the full spec height, not
            // reduced by padding or by rows above. MATCH_PARENT heights are measured again to the
            // row height in onLayout.
            if (lp.height >= 0) {
                childHeight = lp.height;
                childHeightMode = MeasureSpec.EXACTLY;
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeight = 0;
                childHeightMode = MeasureSpec.UNSPECIFIED;
            } else {
                childHeight = height;
                childHeightMode = MeasureSpec.AT_MOST;
            }

            child.measure(
                    MeasureSpec.makeMeasureSpec(childWidth, childWidthMode),
                    MeasureSpec.makeMeasureSpec(childHeight, childHeightMode));

            int childRequestWidth = child.getMeasuredWidth()
                    + lp.leftMargin
                    + lp.rightMargin;

            //宽度不够则换行
            if (lineWidth + childRequestWidth > maxWidth) {
                // Example: with a wrap width of 300 and children needing 120, 120 and 100, the
                // first two share a row of width 240. The third makes 340, so 240 is kept as a
                // width candidate, the row height is added to usedHeight, and a new row starts at
                // 100. A child wider than the limit still takes a row of its own.
                width = Math.max(width, lineWidth);
                usedHeight += lineHeight;
                lineWidth = childRequestWidth;
                lineHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            } else {
                lineWidth += childRequestWidth;
                lineHeight =
                        Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin +
                                lp.bottomMargin);
            }

            // The last row is never closed by a wrap, so its width and height are added here.
            if (lastViewInGroup) {
                width = Math.max(width, lineWidth);
                usedHeight += lineHeight;
            }

        }
        int contentWidth = width + getPaddingLeft() + getPaddingRight();
        // With an EXACTLY width the result is the given width. Otherwise it is the widest line plus
        // padding. Height is either the given height or the summed line heights plus vertical
        // padding.
        setMeasuredDimension(
                widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : contentWidth,
                heightMode == MeasureSpec.EXACTLY ? height : usedHeight);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Clear our lines.
        mLines.clear();
        mLineHeights.clear();
        mLineStarts.clear();

        // In layout the wrap threshold is the width inside the horizontal padding.
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getHeight();

        // Accumulates the top padding plus every row height, giving the bottom of the content
        // block that the vertical gravity uses below.
        int linePadding = getPaddingTop();
        int lineWidth = 0;
        int lineHeight = 0;

        List<View> lineViews = new ArrayList<>();

        int horizontalAlignment = mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;

        // This is the fraction of a row's free space placed before it: 0 for left, 0.5 for
        // centered and 1 for right. START and END reduce to LEFT and RIGHT under the horizontal
        // mask, and any other value keeps 0.
        float newLineStartShift = 0;
        switch (horizontalAlignment) {
            case Gravity.CENTER_HORIZONTAL:
                newLineStartShift = 0.5f;
                break;
            case Gravity.RIGHT:
                newLineStartShift = 1.0f;
                break;
        }

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;

            // A child that does not fit closes the current row, whose start is the free width
            // times the shift plus left padding. Example: width 300, row width 240 and centered
            // gives 30 plus padding. If the very first child is too wide, an empty row of height 0
            // is recorded before it.
            if (lineWidth + childWidth > width) {
                mLineHeights.add(lineHeight);
                mLines.add(lineViews);
                mLineStarts.add((int) ((width - lineWidth) * newLineStartShift) + getPaddingLeft());

                linePadding += lineHeight;

                lineHeight = 0;
                lineWidth = 0;
                lineViews = new ArrayList<>();
            }

            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            lineViews.add(child);
        }
        // The final row is closed after the loop, so even with no visible children one empty row
        // is recorded.
        mLineHeights.add(lineHeight);
        mLines.add(lineViews);
        mLineStarts.add((int) ((width - lineWidth) * newLineStartShift) + getPaddingLeft());
        linePadding += lineHeight;

        // 按整体的竖直对齐方式计算所有行的偏移
        int verticalGravity = mGravity & Gravity.VERTICAL_GRAVITY_MASK;
        // One vertical offset is shared by all lines, and TOP leaves it 0. Example: height 400 and
        // linePadding 250 with no bottom padding give 75 when centered and 150 at the bottom. The offset is negative when
        // the content is taller than the view.
        int childTopPos = 0;
        switch (verticalGravity) {
            case Gravity.CENTER_VERTICAL:
                childTopPos = (height - linePadding - getPaddingBottom()) / 2;
                break;
            case Gravity.BOTTOM:
                childTopPos = height - linePadding - getPaddingBottom();
                break;
        }

        int numLines = mLines.size();
        int top = getPaddingTop();

        // top advances from the top padding by each row's height, and childTopPos is added to it
        // for every child.
        for (
                int i = 0; i < numLines; i++) {

            lineHeight = mLineHeights.get(i);
            lineViews = mLines.get(i);
            int lineViewNum = lineViews.size();
            int lineStart = mLineStarts.get(i);

            for (int j = 0; j < lineViewNum; j++) {
                final View child = lineViews.get(j);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // A MATCH_PARENT-height child is measured again to exactly the line height minus
                // its vertical margins. Its width cap is its own measured width from the
                // first pass.
                if (lp.height == LayoutParams.MATCH_PARENT) {
                    int childWidthMode = MeasureSpec.AT_MOST;
                    int childWidth = child.getMeasuredWidth();

                    if (lp.width == LayoutParams.MATCH_PARENT) {
                        childWidthMode = MeasureSpec.EXACTLY;
                    } else if (lp.width >= 0) {
                        childWidth = lp.width;
                        childWidthMode = MeasureSpec.EXACTLY;
                    }

                    child.measure(
                            MeasureSpec.makeMeasureSpec(childWidth, childWidthMode),
                            MeasureSpec.makeMeasureSpec(lineHeight - lp.topMargin - lp.bottomMargin,
                                    MeasureSpec.EXACTLY));

                }

                // These sizes are read after any re-measure, so a MATCH_PARENT child uses its
                // row-fitted height.
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                int childTop = childTopPos;

                // Only a gravity equal to CENTER_VERTICAL, CENTER or BOTTOM moves the child inside
                // its row; combined values and the default -1 leave it at the row top. Example:
                // row height 60 and child height 40 with no margins gives 10 when centered and 20
                // at the bottom.
                if (Gravity.isVertical(lp.gravity)) {
                    switch (lp.gravity) {
                        case Gravity.CENTER_VERTICAL:
                        case Gravity.CENTER:
                            childTop += (lineHeight - childHeight - lp.topMargin - lp.bottomMargin) / 2;
                            break;
                        case Gravity.BOTTOM:
                            childTop += lineHeight - childHeight - lp.topMargin - lp.bottomMargin;
                            break;
                    }
                }

                child.layout(lineStart + lp.leftMargin,
                        top + lp.topMargin + childTop,
                        lineStart + childWidth + lp.leftMargin,
                        top + childHeight + lp.topMargin + childTop);
                // The next child starts after this child's width and both margins, the same widths
                // that were summed during the row split.
                lineStart += childWidth + lp.leftMargin + lp.rightMargin;
            }
            top += lineHeight;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false makes ViewGroup convert other params through
        // generateLayoutParams(ViewGroup.LayoutParams), which keeps width and height and leaves
        // gravity at -1.
        return p instanceof FlowLayout.LayoutParams;
    }

    @Override
    protected FlowLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new FlowLayout.LayoutParams(p);
    }

    @Override
    public FlowLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FlowLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected FlowLayout.LayoutParams generateDefaultLayoutParams() {
        // A child added without params takes the full wrap width, so each such child sits on its
        // own row, and its height is fitted to that row in onLayout.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Set the gravity for laying out the lines of content within the flow layout.
     *
     * @param gravity The gravity. If no value specified for vertical gravity, it will add
     *                Gravity.TOP by default.If no value specified for horizontal gravity,it would add
     *                Gravity.START or Gravity.LEFT
     */
    @TargetApi(14)
    public void setGravity(int gravity) {
        if (mGravity != gravity) {
            // RELATIVE_HORIZONTAL_GRAVITY_MASK covers both absolute and relative horizontal bits,
            // so a default is added only when no horizontal gravity was given.
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                if (supportsRtlGravity()) {
                    gravity |= Gravity.START;
                } else {
                    gravity |= Gravity.LEFT;
                }
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            mGravity = gravity;
            // Gravity only changes where children are placed, but a full layout pass is requested.
            requestLayout();
        }
    }

    public int getGravity() {
        return mGravity;
    }

    private static boolean supportsRtlGravity() {
        // True on API 14 and above, where Gravity.START is used instead of LEFT.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Adds a per-child gravity to margin params, and onLayout applies it within the child's row.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        /**
         * The horizontal gravity is ignored because flow layout always places
         * items left-to-right on a line until no more items can fit horizontally.
         * See {@link android.view.Gravity}.
         */
        public int gravity = -1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Reads the attribute at index 0 of the FlowLayout_Layout styleable as gravity,
            // defaulting to -1 when it is absent.
            final TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);
            try {
                gravity = a.getInt(0, -1);
            } finally {
                a.recycle();
            }
        }

        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }
    }
}
