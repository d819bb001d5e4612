/*
 * Plots one growth series as a line through dots. The x position is the age in months from time /
 * MONTH_MS, and the y position is the value, scaled between the lowest and highest values. init
 * picks the measure and the width of a month and clears the data. updateGrowthData must follow it:
 * it chooses which of the three lists to plot, drops null points, sorts by age, works out the
 * value range and the number of months, and scrolls the current age into view. The view scrolls
 * only sideways, clamped between 0 and the content width minus the view width, by its own touch
 * handling.
 */
package com.dw.btime.view.growth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dw.btime.util.growth.GrowthPoint;
import com.dw.btime.util.growth.GrowthScratch;
import com.dw.btime.util.growth.GrowthType;

import java.util.ArrayList;
import java.util.List;

/**
 * The growth curve of one measure (height, weight or head, by the GrowthType): the baby's records
 * plotted by age in months from birthday, on a grid that scrolls sideways. The fine scratch draws
 * a month wider than the coarse one.
 */
public class GrowthGraphView extends View {
    /**
     * One average month in milliseconds: 30.4375 days, which is 365.25 / 12.
     */
    private static final float MONTH_MS = 30.4375f * 24 * 3600 * 1000;

    /**
     * Milliseconds since the epoch; 0 or less makes nowMonth 0.
     */
    public long birthday;
    private GrowthType growthType;
    private final List<GrowthPoint> points = new ArrayList<>();
    private float monthWidth;
    private float minValue;
    private float maxValue;
    /**
     * The last month on the axis. It drives the grid, the content width and the scroll range.
     */
    private int maxMonth;
    /**
     * The x position of the previous touch event, used to turn each move into a scroll delta.
     */
    private float lastX;
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public GrowthGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        gridPaint.setColor(0xffe5e5e5);
        gridPaint.setStrokeWidth(density);
        textPaint.setColor(0xff999999);
        textPaint.setTextSize(10 * density);
        linePaint.setColor(Color.rgb(0x66, 0xcc, 0x33));
        linePaint.setStrokeWidth(2 * density);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public void init(GrowthType type, GrowthScratch scratch) {
        growthType = type;
        // For example, density 3 gives 144 px per month for the fine scratch and 48 px otherwise.
        monthWidth = (scratch == GrowthScratch.GFINE ? 48 : 16) * density;
        points.clear();
        scrollTo(0, 0);
        invalidate();
    }

    /** Takes the series of this graph's measure from the three lists. */
    public void updateGrowthData(ArrayList<GrowthPoint> hList, ArrayList<GrowthPoint> wList, ArrayList<GrowthPoint> hwList) {
        List<GrowthPoint> source;
        // Height types use hList and weight types use wList. Any other type, including null, uses
        // hwList.
        if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
            source = hList;
        } else if (growthType == GrowthType.GWEIGHT_B || growthType == GrowthType.GWEIGHT_G) {
            source = wList;
        } else {
            source = hwList;
        }
        points.clear();
        if (source != null) {
            for (GrowthPoint p : source) {
                if (p != null) {
                    points.add(p);
                }
            }
        }
        // ascending age, so the curve runs left to right
        java.util.Collections.sort(points, new java.util.Comparator<GrowthPoint>() {
            @Override
            public int compare(GrowthPoint a, GrowthPoint b) {
                return Long.compare(a.time, b.time);
            }
        });
        minValue = Float.MAX_VALUE;
        maxValue = 0;
        // the axis reaches the baby's age today (birthday in ms, set by GrowthCurvesView before init)
        maxMonth = Math.max(12, (int) Math.ceil(nowMonth()) + 1);
        for (GrowthPoint p : points) {
            minValue = Math.min(minValue, p.value);
            maxValue = Math.max(maxValue, p.value);
            // A record older than today's age also stretches the axis one month past its own age.
            maxMonth = Math.max(maxMonth, (int) Math.ceil(ageMonth(p)) + 1);
        }
        // With no points, 0..1 keeps range non-zero for the division in onDraw.
        if (points.isEmpty()) {
            minValue = 0;
            maxValue = 1;
        } else if (maxValue - minValue < 1) {
            minValue -= 1;
            maxValue += 1;
        }
        scrollToAge();
        invalidate();
    }

    private float nowMonth() {
        return birthday > 0 ? (System.currentTimeMillis() - birthday) / MONTH_MS : 0;
    }

    /** Scrolls the baby's age today into view, near the right edge, as the pregnancy graph does with its week. */
    private void scrollToAge() {
        int max = (int) Math.max(0, contentWidth() - getWidth());
        // This places today's age at 80% of the view width. For example, with width 1080, density
        // 3, 144 px months and age 10: 72 + 1440 − 864 = 648, then clamped to the scroll range.
        scrollTo(Math.max(0, Math.min(max, (int) (24 * density + nowMonth() * monthWidth - getWidth() * 0.8f))), 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The width is known only after layout, so the scroll position is computed again once it
        // changes.
        scrollToAge();
    }

    public void unInit() {
        points.clear();
        growthType = null;
    }

    public boolean canScrollHorizontallyFroyo(int direction) {
        return canScrollHorizontally(direction);
    }

    private float ageMonth(GrowthPoint p) {
        // time is the age in seconds
        return p.time * 1000 / MONTH_MS;
    }

    private float contentWidth() {
        // The month columns plus 40 dp of spare room on the right.
        return maxMonth * monthWidth + 40 * density;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // The range is never smaller than the view, so content that fits does not scroll.
        return (int) Math.max(contentWidth(), getWidth());
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return getWidth();
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return getScrollX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                int max = (int) Math.max(0, contentWidth() - getWidth());
                // Moving the finger left raises scrollX and shows later months.
                int x = (int) (getScrollX() + lastX - event.getX());
                scrollTo(Math.max(0, Math.min(max, x)), 0);
                lastX = event.getX();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = 24 * density;
        float top = 16 * density;
        // Leaves 20 dp under the plot for the month labels.
        float bottom = getHeight() - 20 * density;
        // When the view is too short for a plot area, nothing is drawn.
        if (bottom <= top) {
            return;
        }
        float range = maxValue - minValue;
        // Draws maxMonth + 1 vertical lines, from month 0 through maxMonth, each labelled with its
        // month below.
        for (int m = 0; m <= maxMonth; m++) {
            float x = left + m * monthWidth;
            canvas.drawLine(x, top, x, bottom, gridPaint);
            canvas.drawText(String.valueOf(m), x, bottom + 14 * density, textPaint);
        }
        // Five horizontal lines mark the value range at quarter steps from minValue up to
        // maxValue.
        for (int i = 0; i <= 4; i++) {
            float y = bottom - (bottom - top) * i / 4f;
            canvas.drawLine(left, y, left + maxMonth * monthWidth, y, gridPaint);
            // Drawing at getScrollX keeps the value labels on the visible left edge while the grid
            // scrolls under them.
            canvas.drawText(String.format(java.util.Locale.US, "%.1f", minValue + range * i / 4f),
                    getScrollX() + 2 * density, y, textPaint);
        }
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            GrowthPoint p = points.get(i);
            float x = left + ageMonth(p) * monthWidth;
            // The value maps linearly onto the plot height. For example, with a range of 70..80, a
            // value of 75 lands halfway between bottom and top.
            float y = bottom - (p.value - minValue) / range * (bottom - top);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            // Each record is also marked with a dot in the label colour.
            canvas.drawCircle(x, y, 3 * density, textPaint);
        }
        canvas.drawPath(path, linePaint);
    }
}
