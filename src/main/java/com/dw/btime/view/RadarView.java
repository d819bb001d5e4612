/*
 * Draws a radar chart: a small center dot, five concentric grid polygons, one spoke per title, a
 * score-and-title label beyond each spoke tip, and a translucent score polygon on top. updateRadar
 * takes a RadarChat, sizes or reuses the point arrays, and computes spoke tips and ring vertices.
 * Without animation it also places the score vertices; onDraw then only reads these arrays. With
 * animation, a 400 ms linear animator running from 0 to 1 calls onAnimationUpdate, which grows the
 * score polygon outward from the center each frame. All positions use viewWidth and viewHeight
 * from onMeasure, so points computed before measurement are placed around the origin.
 */
package com.dw.btime.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dw.btime.R;
import com.dw.btime.util.ScreenUtils;

public class RadarView extends View implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Parallel per-axis arrays. The length of titles sets the axis count, so scores and scales
     * need at least that many entries. scales multiplies the 85dp outer radius: 1 puts a vertex on
     * the outer ring and 0.5 puts it halfway. scores only feeds the label text.
     */
    public static class RadarChat {
        public float[] scores;
        public float[] scales;
        public String[] titles;
    }

    /**
     * Chart from the last updateRadar call. When it is null, onDraw stops after the center dot and
     * animation frames are skipped.
     */
    private RadarChat chart;
    /**
     * Spoke tips on the 85dp outer ring, one per title. drawLabels also uses them as label
     * anchors.
     */
    private PointF[] axisPoints;
    /**
     * Score polygon vertices. Each animation frame moves them in place.
     */
    private PointF[] scorePoints;
    private ValueAnimator animator;
    private int viewWidth;
    private int viewHeight;
    private Paint titlePaint;
    private Paint scorePaint;
    private Paint axisPaint;
    private Paint centerPaint;
    private Paint gridPaint;
    private Paint scoreOutlinePaint;
    private Paint scoreFillPaint;
    /**
     * Scratch rect shared by the getTextBounds calls, so no Rect is allocated per label.
     */
    private Rect textBounds = new Rect();
    private String scoreUnit;
    /**
     * Grid polygon vertices. ring1 is outermost at 85dp and each following ring is 17dp smaller,
     * down to ring5 at 17dp.
     */
    private PointF[] ring1Points;
    private PointF[] ring2Points;
    private PointF[] ring3Points;
    private PointF[] ring4Points;
    private PointF[] ring5Points;

    /**
     * A single Path shared by every polygon drawn; each use resets it first.
     */
    private Path path = new Path();
    public RadarView(Context context) {
        super(context);
        initAnimator();
    }

    public RadarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAnimator();
    }

    /**
     * Both constructors call this. It also creates the paints, so they exist before the first
     * draw.
     */
    private void initAnimator() {
        ValueAnimator animator = ObjectAnimator.ofFloat(0, 1);
        animator.setDuration(400);
        animator.setInterpolator(new LinearInterpolator());
        this.animator = animator;
        animator.addUpdateListener(this);
        initPaints();
    }

    /**
     * Colors are ARGB. The score fill's 0x33 alpha keeps the grid visible through it.
     */
    private void initPaints() {
        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTextAlign(Paint.Align.LEFT);
        titlePaint.setColor(0xff858d9a);
        titlePaint.setTextSize(ScreenUtils.sp2px(getContext(), 13));
        scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scorePaint.setTextAlign(Paint.Align.LEFT);
        scorePaint.setColor(0xff323232);
        scorePaint.setTextSize(ScreenUtils.sp2px(getContext(), 15));

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0xffcdcdcd);
        gridPaint.setStrokeWidth(1);

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setColor(0xffededed);
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setColor(0xffededed);
        axisPaint.setStrokeWidth(1);

        scoreOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scoreOutlinePaint.setColor(0xfffebf28);
        scoreOutlinePaint.setStyle(Paint.Style.STROKE);
        scoreOutlinePaint.setStrokeWidth(2);

        scoreFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scoreFillPaint.setStyle(Paint.Style.FILL);
        scoreFillPaint.setColor(0x33ffaa2d);
        scoreFillPaint.setStrokeWidth(0);
        // Unit suffix appended to every score label.
        scoreUnit = getResources().getString(R.string.str_radar_score);
    }

    /**
     * Width follows the parent's spec size, while height is fixed at 340dp whatever the spec says.
     * Both are stored because every center calculation reads them.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = ScreenUtils.dp2px(getContext(), 340);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn before the null check, so the dot appears even when there is no chart.
        canvas.drawCircle(viewWidth/2, viewHeight/2, 2, centerPaint);
        if (chart == null) return;
        // Rings first, then spokes, then labels. drawLabels ends by drawing the score polygon, so
        // the polygon lies over everything else.
        drawGridRings(canvas);
        drawAxes(canvas);
        drawLabels(canvas);
    }

    private void drawAxes(Canvas canvas) {
        int centerX = viewWidth / 2;
        int centerY = viewHeight / 2;
        for (int i = 0; i < axisPoints.length; i++) {
            canvas.drawLine(centerX, centerY, axisPoints[i].x, axisPoints[i].y, axisPaint);
        }
    }
    /**
     * For each axis, the score is formatted and then placed by comparing the spoke tip with the
     * center. Tips right of center use left alignment and shift right, tips left of center use
     * right alignment and shift left, and tips on the vertical center line are centered. Above or
     * below center adds a vertical shift. The title is drawn 18dp under the score at the same x.
     */
    private void drawLabels(Canvas canvas) {
        int offsetX1 = ScreenUtils.dp2px(getContext(), 16);
        int offsetX2 = ScreenUtils.dp2px(getContext(), 16);
        int offsetY2x = ScreenUtils.dp2px(getContext(), 30);

        int offsetY2y = ScreenUtils.dp2px(getContext(), 30);

        int offsetX2bottom = ScreenUtils.dp2px(getContext(), 20);
        int offsetY2bottom = ScreenUtils.dp2px(getContext(), 20);

        int offsetY2TopCenter = ScreenUtils.dp2px(getContext(), 40);
        int offsetY2BottomCenter = ScreenUtils.dp2px(getContext(), 20);

        int offsetTitle = ScreenUtils.dp2px(getContext(), 18);
        int x = viewWidth / 2;
        int y = viewHeight / 2;
        for (int i = 0; i < axisPoints.length; i++) {
            // Whole scores print without a decimal: 8.0 becomes "8", while 8.5 stays "8.5". The
            // unit is then appended.
            int intScore = (int) chart.scores[i];
            String score;
            if (intScore == chart.scores[i]) {
                score = String.valueOf(intScore);
            } else {
                score = String.valueOf(chart.scores[i]);
            }
            score += scoreUnit;
            int dx = 0;
            int dy = 0;
            float labelX = axisPoints[i].x;
            float labelY = axisPoints[i].y;
            String title = chart.titles[i];
            scorePaint.getTextBounds(score, 0, score.length(), textBounds);
            // These are exact float comparisons. Axis 0 sits at angle 0, so its tip x equals the
            // center x and its y is center minus r. It therefore takes the centered branch and
            // moves up 40dp.
            if (axisPoints[i].x > x) {
                if (axisPoints[i].y  > y) {
                    dx = offsetX2bottom;
                    labelX += dx;
                    dy = offsetY2bottom;
                    labelY += dy;
                } else if (axisPoints[i].y == y) {
                    dx = offsetX1;
                    labelX += dx;
                } else {
                    dx = offsetX2;
                    labelX += dx;
                    dy = offsetY2y;
                    labelY -= dy;
                }
                scorePaint.setTextAlign(Paint.Align.LEFT);
                titlePaint.setTextAlign(Paint.Align.LEFT);
            } else if (axisPoints[i].x == x) {
                // A centered tip below the center moves down 20dp. A tip exactly at the center
                // gets no vertical shift.
                if (axisPoints[i].y > y) {
                    dy = offsetY2BottomCenter;
                    labelY += offsetY2BottomCenter;
                } else if (axisPoints[i].y != y) {
                    dy = offsetY2TopCenter;
                    labelY -= dy;
                }
                scorePaint.setTextAlign(Paint.Align.CENTER);
                titlePaint.setTextAlign(Paint.Align.CENTER);
            } else {
                // This is the mirror of the right-side case: offsets subtract from x and alignment
                // is RIGHT, so the text grows away from the chart.
                if (axisPoints[i].y > y) {
                    dx = offsetX2bottom;
                    labelX -= dx;
                    dy = offsetY2bottom;
                    labelY += dy;
                } else if (axisPoints[i].y == y) {
                    dx = offsetX1;
                    labelX -= dx;
                } else {
                    dx = offsetX2;
                    labelX -= dx;
                    dy = offsetY2x;
                    labelY -= dy;
                }
                scorePaint.setTextAlign(Paint.Align.RIGHT);;
                titlePaint.setTextAlign(Paint.Align.RIGHT);
            }
            canvas.drawText(score, labelX, labelY, scorePaint);
            titlePaint.getTextBounds(title, 0, title.length(), textBounds);
            // The title goes 18dp below the score baseline.
            canvas.drawText(title, labelX, labelY + offsetTitle, titlePaint);
        }
        // The score polygon is built from scorePoints, which onAnimationUpdate positions, or
        // updateRadar when not animating. The
        // fill is translucent, so the outline under it stays visible.
        path.reset();
        for (int i = 0; i < scorePoints.length; i++) {
            // The first vertex gets a moveTo, and the lineTo to the same point adds a zero-length
            // segment. close() then joins the last vertex back to the first.
            if (i == 0) {
                path.moveTo(scorePoints[i].x, scorePoints[i].y);
            }
            path.lineTo(scorePoints[i].x, scorePoints[i].y);
        }
        path.close();
        canvas.drawPath(path, scoreOutlinePaint);
        canvas.drawPath(path, scoreFillPaint);
    }

    /**
     * Clears the chart and redraws. Point arrays are kept so a later updateRadar with the same
     * axis count can reuse them.
     */
    public void reset() {
        chart = null;
        invalidate();
    }
    /**
     * Each ring is drawn as a closed polygon through its vertices, reusing the shared path and the
     * grid stroke paint.
     */
    private void drawGridRings(Canvas canvas) {
        path.reset();
        for (int i = 0; i < ring1Points.length; i++) {
             if (i == 0) {
                 path.moveTo(ring1Points[i].x, ring1Points[i].y);
             }
             path.lineTo(ring1Points[i].x, ring1Points[i].y);
        }
        path.close();
        canvas.drawPath(path, gridPaint);

        path.reset();
        for (int i = 0; i < ring2Points.length; i++) {
             if (i == 0) {
                 path.moveTo(ring2Points[i].x, ring2Points[i].y);
             }
             path.lineTo(ring2Points[i].x, ring2Points[i].y);
        }
        path.close();
        canvas.drawPath(path, gridPaint);

        path.reset();
        for (int i = 0; i < ring3Points.length; i++) {
             if (i == 0) {
                 path.moveTo(ring3Points[i].x, ring3Points[i].y);
             }
             path.lineTo(ring3Points[i].x, ring3Points[i].y);
        }
        path.close();
        canvas.drawPath(path, gridPaint);

        path.reset();
        for (int i = 0; i < ring4Points.length; i++) {
             if (i == 0) {
                 path.moveTo(ring4Points[i].x, ring4Points[i].y);
             }
             path.lineTo(ring4Points[i].x, ring4Points[i].y);
        }
        path.close();
        canvas.drawPath(path, gridPaint);

        path.reset();
        for (int i = 0; i < ring5Points.length; i++) {
             if (i == 0) {
                 path.moveTo(ring5Points[i].x, ring5Points[i].y);
             }
             path.lineTo(ring5Points[i].x, ring5Points[i].y);
        }
        path.close();
        canvas.drawPath(path, gridPaint);
    }

    /**
     * Arrays are allocated when missing or sized for a different title count, and otherwise
     * reused by later charts.
     */
    private void allocatePoints(int count) {
        if (ring1Points == null || ring1Points.length != count) {
            ring1Points = new PointF[count];
        }
        if (ring2Points == null || ring2Points.length != count) {
            ring2Points = new PointF[count];
        }
        if (ring3Points == null || ring3Points.length != count) {
            ring3Points = new PointF[count];
        }
        if (ring4Points == null || ring4Points.length != count) {
            ring4Points = new PointF[count];
        }
        if (ring5Points == null || ring5Points.length != count) {
            ring5Points = new PointF[count];
        }
    }

    /**
     * Makes sure slot i of every ring array holds a PointF, creating it or zeroing it. Arrays
     * fresh from allocatePoints hold nulls, and computeGridPoints calls set on each slot.
     */
    private void setFiveRectPoints(int i) {
        if (ring1Points[i] == null) {
            ring1Points[i] = new PointF(0, 0);
        } else {
            ring1Points[i].set(0, 0);
        }
        if (ring2Points[i] == null) {
            ring2Points[i] = new PointF(0, 0);
        } else {
            ring2Points[i].set(0, 0);
        }
        if (ring3Points[i] == null) {
            ring3Points[i] = new PointF(0, 0);
        } else {
            ring3Points[i].set(0, 0);
        }
        if (ring4Points[i] == null) {
            ring4Points[i] = new PointF(0, 0);
        } else {
            ring4Points[i].set(0, 0);
        }
        if (ring5Points[i] == null) {
            ring5Points[i] = new PointF(0, 0);
        } else {
            ring5Points[i].set(0, 0);
        }
    }

    /**
     * Vertex j lies n·j degrees clockwise from straight up: x + r·sin and y − r·cos, because
     * screen y grows downward. With 4 axes, j = 1 is 90°, giving (x + r, y).
     */
    private void computeGridPoints(int count) {
        int x = viewWidth / 2;
        int y = viewHeight / 2;
        // Degrees per axis: 6 axes give 60°, 7 give about 51.4.
        double n = 360.0 / count;
        int r1 = ScreenUtils.dp2px(getContext(), 17);
        int r5 = ScreenUtils.dp2px(getContext(), 85);

        // Ring i has radius r5 − r1·i in pixels: 85, 68, 51, 34 and 17dp for i = 0 to 4. Each
        // radius fills the matching ringNPoints array.
        for (int i = 0; i < 5; i++) {
            int r = r5 - r1 * i;
            for (int j = 0; j < count; j++) {
                double a = (n * j * Math.PI) / 180;
                if (i == 0) {
                    ring1Points[j].set((float) (x + r * Math.sin(a)), (float) (y - r * Math.cos(a)));
                } else if (i == 1) {
                    ring2Points[j].set((float) (x + r * Math.sin(a)), (float) (y - r * Math.cos(a)));
                } else if (i == 2) {
                    ring3Points[j].set((float) (x + r * Math.sin(a)), (float) (y - r * Math.cos(a)));
                } else if (i == 3) {
                    ring4Points[j].set((float) (x + r * Math.sin(a)), (float) (y - r * Math.cos(a)));
                } else if (i == 4) {
                    ring5Points[j].set((float) (x + r * Math.sin(a)), (float) (y - r * Math.cos(a)));
                }
            }
        }
    }

    /**
     * Accepts null, which skips all geometry. If isAnim is set, the animator still starts, but its
     * frames do nothing without a chart. Arrays are only reallocated when the axis count changes,
     * and every point is zeroed before it is recomputed.
     */
    public void updateRadar(RadarChat chart, boolean isAnim) {
        this.chart = chart;
        if (chart != null) {
            int length = chart.titles.length;
            if (axisPoints == null || axisPoints.length != length) {
                axisPoints = new PointF[length];
            }
            if (scorePoints == null || scorePoints.length != length) {
                scorePoints = new PointF[length];
            }
            allocatePoints(length);
            for (int i = 0; i < length; i++) {
                if (axisPoints[i] == null) {
                    axisPoints[i] = new PointF(0, 0);
                } else {
                    axisPoints[i].set(0, 0);
                }
                if (scorePoints[i] == null) {
                    scorePoints[i] = new PointF(0, 0);
                } else {
                    scorePoints[i].set(0, 0);
                }
                setFiveRectPoints(i);
            }
            int x = viewWidth / 2;
            int y = viewHeight / 2;
            // An empty titles array gives no axes here.
            double n = 360.0 / length;
            int r = ScreenUtils.dp2px(getContext(), 85);
            for (int i = 0; i < length; i++) {
                double a = (n * i * Math.PI) / 180;
                axisPoints[i].set((float) (x + r * Math.sin(a)), (float) (y - r * Math.cos(a)));
                // Without animation, score vertices go straight to their final spots; for example,
                // scale 0.5 on axis 0 gives (x, y − r/2). With animation they stay zeroed until
                // the first frame moves them.
                if (!isAnim) {
                    scorePoints[i].set((float) (x + r * Math.sin(a) * chart.scales[i]),
                            (float) (y - r * Math.cos(a) * chart.scales[i]));
                }
            }
            computeGridPoints(length);
        }
        if (isAnim) {
            animator.start();
        } else {
            invalidate();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        Float percent = (Float)valueAnimator.getAnimatedValue();
        // Frames after reset() are skipped. scorePoints must match the titles length, which holds
        // because updateRadar sizes it from that same array.
        if (percent != null && this.chart != null && chart.titles != null) {
            int length = chart.titles.length;
            int x = viewWidth / 2;
            int y = viewHeight / 2;
            double n = 360.0 / length;
            int r = (int)(ScreenUtils.dp2px(getContext(), 85) * percent);
            for (int i = 0; i < length; i++) {
                double a = (n * i * Math.PI) / 180;
                scorePoints[i].set((float)(x + r * Math.sin(a) * chart.scales[i]),
                        (float)(y - r * Math.cos(a) * chart.scales[i]));
            }
            postInvalidate();
        }
    }

    /**
     * Replays the grow-out animation for the current chart. Without a chart it does nothing.
     */
    public void doAnimation() {
        if (chart == null) {
            return;
        }
        animator.start();
    }
}
