/*
 * Draws a triangle filled in one colour and outlined in another. Its three corners come from
 * points, given in dp and converted to pixels at draw time. The colour and stroke-width setters
 * store the value and request a redraw. setPoints only stores the array, so the new shape shows on
 * the next redraw. onDraw fills the path first and then strokes it with the same Paint.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.util.AttributeSet;
import android.view.View;

import com.dw.btime.util.ScreenUtils;

public class TriangleView extends View {
    private int strokeColor = Color.WHITE;
    /**
     * Passed to Paint as pixels, without the dp conversion applied to the corners.
     */
    private int strokeWidth = 1;
    private int fillColor = Color.WHITE;
    /**
     * Default corners in dp form a right triangle 11 wide and 5 tall, with the right angle at the
     * top-left.
     */
    private Point[] points = new Point[]{new Point(0, 0), new Point(11, 0), new Point(0, 5)};
    private Paint paint = new Paint();
    private Path path = new Path();

    public TriangleView(Context context) {
        this(context, null);
    }

    public TriangleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Expects exactly three points, because onDraw reads indexes 0 to 2.
     */
    public void setPoints(@Size(value = 3) Point[] points) {
        this.points = points;
    }

    public void setStrokeColor(@ColorInt int color) {
        this.strokeColor = color;
        postInvalidate();
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
        postInvalidate();
    }

    public void setFillColor(@ColorInt int color) {
        this.fillColor = color;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on each draw, so changes to points or screen density take effect.
        path.reset();
        path.moveTo(ScreenUtils.dp2px(getContext(), this.points[0].x),
                ScreenUtils.dp2px(getContext(), this.points[0].y));
        path.lineTo(ScreenUtils.dp2px(getContext(), this.points[1].x),
                ScreenUtils.dp2px(getContext(), this.points[1].y));
        path.lineTo(ScreenUtils.dp2px(getContext(), this.points[2].x),
                ScreenUtils.dp2px(getContext(), this.points[2].y));

        path.close();
        // Paint is reset on each draw so that the stroke settings from the previous pass do not
        // carry into the fill.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawPath(path, paint);

        // The stroke is drawn after the fill, so the outline sits on top of it.
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
    }
}
