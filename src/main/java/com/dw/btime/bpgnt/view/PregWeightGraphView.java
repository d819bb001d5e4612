/*
 * Draws a horizontally scrollable pregnancy weight chart: a shaded band between suggested low and
 * high weights per week, the recorded measurements as a connected polyline, and a dashed marker at
 * the current pregnancy week. init() must run first because it loads the labels, bitmap and
 * paints. updatePregWeightData() stores the measurements and ranges, buildData() samples the
 * ranges into parallel column lists (times in seconds, weights in kg), and computeScale() derives
 * the vertical scale and the scroll limit. The first onSizeChanged() runs setup() to compute the
 * plot geometry. onDraw() paints only when both dataReady and viewReady are set, and horizontal
 * drags change scrollOffset.x, which shifts every column by the same pixel amount.
 */
package com.dw.btime.bpgnt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dw.btime.R;
import com.dw.btime.dto.pregnant.PregnantWeightSuggestRange;
import com.dw.btime.engine.Config;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.growth.GrowthPoint;

import java.util.ArrayList;
import java.util.List;

import unnamed.FloatPoint;

public class PregWeightGraphView extends View implements View.OnTouchListener {
    /**
     * Seconds in one week: 7 * 24 * 60 * 60 = 604800, the unit used for every time in weekTimes
     * and the point lists.
     */
    public static final long WEEK_LENGTH = 7 * 24 * 60 * 60;
    /**
     * Forty weeks in seconds (24192000); subtracting birthday in seconds from it puts week 0 forty
     * weeks before birthday.
     */
    public static final long _40_WEEK = WEEK_LENGTH * 40;

    Paint axisPaint = new Paint();
    Paint curvePaint = new Paint();
    Paint pointPaint = new Paint();
    Paint highlightPaint = new Paint();
    Paint backgroundPaint = new Paint();
    Paint yTextPaint = new Paint();
    Paint xTextPaint = new Paint();
    Paint titlePaint = new Paint();
    Paint gridPaint = new Paint();
    Paint currentAgePaint = new Paint();
    Paint areaPaint = new Paint();
    Paint xTitlePaint = new Paint();
    Paint lightGridPaint = new Paint();
    Path curvePath = new Path();

    /**
     * Defaults only; init() replaces all four paddings with dimension resources (bottom becomes
     * 45dp, right becomes 0).
     */
    float paddingTop = 10, paddingBottom = 30, paddingRight = 10,
            paddingLeft = 30;
    float iconOffsetY = 0, iconOffsetX = 0;
    /**
     * Placeholders until computeLayout() derives the plot size from the view size minus the
     * paddings.
     */
    float graphHeight = 550, graphWidth = 300;
    /**
     * Pixel distance between adjacent sampled columns; computeLayout() sets it to a sixth of the
     * plot width, so six column gaps fit on screen.
     */
    float weekSpacing = 10;
    /**
     * Pixels per kilogram; starts as scaleWeight in init() and is reduced in computeScale() so the
     * band fits the plot height.
     */
    float yScale = 1; //y轴缩放倍数
    /**
     * Kilogram step of the loops that produce horizontal grid lines and y labels; computeScale()
     * sets it to 1 or 2.
     */
    float stepValue = 2; //y轴网格坐标间隔
    float scrollFactor = 0.0f;
    /**
     * Only x is used: the horizontal pan in pixels. onTouch and scrollToCurrentAge both clamp it
     * to at most 0, and an x of exactly 0 is read as "not scrolled yet".
     */
    FloatPoint scrollOffset = new FloatPoint(0, 0);
    FloatPoint lastTouch = new FloatPoint(0, 0);
    float pointRadius = 2;
    float xNumOffset = 0;
    float yNumOffset = 0;
    float yTitleOffset = 0;
    Rect textBounds = new Rect();
    /**
     * Tick length; onDraw() leaves twice this gap between the y labels and the y axis.
     */
    float dukeLength;
    /**
     * Plot rectangle created on first use in drawClippedCurve() from topPoint and endPoint; band
     * vertices are tested against it.
     */
    Rect clipRect = null;


    /**
     * Recorded measurements, drawn in list order as dots joined by lines; value is in the same kg
     * scale as the band, time in seconds.
     */
    ArrayList<GrowthPoint> points;
    /**
     * The mid, high and low lists hold one GrowthPoint per sampled range, all sharing the same
     * times as weekTimes.
     */
    ArrayList<GrowthPoint> midPoints;//中间
    ArrayList<GrowthPoint> highPoints;
    ArrayList<GrowthPoint> lowPoints;
    ArrayList<GrowthPoint> extraPoints;
    /**
     * Time in seconds of each sampled column; column i is drawn at originX + i * weekSpacing, so
     * spacing is uniform even where weeks are not.
     */
    ArrayList<Long> weekTimes;
    /**
     * Week labels for the x axis, one per weekTimes entry and in the same order.
     */
    ArrayList<String> weekTexts;

    FloatPoint originPoint;
    FloatPoint topPoint;
    FloatPoint endPoint;
    DashPathEffect dashEffect = new DashPathEffect(new float[]{10, 5}, 0);

    /**
     * Set by computeScale() from the first and last mid weights; horizontal grid loops run up to
     * 1.5 times maxWeight.
     */
    float maxWeight;
    float minWeight;

    //起始周
    float startWeek;

    /**
     * onDraw() stores fractional column indices here: originWeek at the left edge of the plot,
     * startWeek three columns in (the middle of the six visible gaps) and endWeek six columns in
     * (the right edge).
     */
    float endWeek;

    float originWeek;

    List<PregnantWeightSuggestRange> weightRanges;



    /**
     * Read in milliseconds and divided by 1000 before being combined with the second-based week
     * times.
     */
    public long birthday;
    String weightLabel;
    String weekLabel;
    float scaleHeight, scaleWeight;
    /**
     * Width in pixels the user may pan left, set in computeScale() to the current column index
     * minus one (at least 1) times weekSpacing.
     */
    float contentWidth = 0;

    Bitmap ageIcon;

    /**
     * dataReady is set by buildData() and also stops it from running again; viewReady is set by
     * setup().
     */
    boolean dataReady = false;
    boolean viewReady = false;

    /**
     * Screen coordinates of the band vertices, refilled on every onDraw() and consumed by
     * drawClippedCurve() in the same pass.
     */
    ArrayList<Float> highCurveXs = new ArrayList<>();
    ArrayList<Float> highCurveYs = new ArrayList<>();

    ArrayList<Float> lowCurveXs = new ArrayList<>();
    ArrayList<Float> lowCurveYs = new ArrayList<>();

    /**
     * 超过该数量后，采样间隔由每四周一个改为每两周一个
     */
    public static final int MIDDLE_COUNT_TO_CHANGE_MODE = 12;

    /**
     * 尾部，下个阶段，间隔每两周一个
     */
    public static final int NEXT_CYCLE = 2;

    /**
     * 头部，上个阶段，间隔每4周一个
     */
    public static final int PRE_CYCLE = 4;

    /**
     * Runs once, after the first size is known. Layout must precede computePoints(), which uses
     * the paddings and height, and computeScrollLimit() recomputes the scale with the real
     * graphHeight and weekSpacing in place of the defaults used if data arrived before layout. The
     * initial scroll to the current week happens here only when no offset has been set yet.
     */
    private void setup() {
        computeLayout();
        computePoints();
        computeScrollLimit();
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
        viewReady = true;
        if (dataReady) {
            if (scrollOffset.x == 0) {
                scrollToCurrentAge();
            }
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // An old size of 0x0 marks the first layout; later resizes do not recompute the geometry.
        if (oldw == 0 && oldh == 0) {
            setup();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Down records the anchor; each move pans by the finger's x delta since the previous
        // event.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            lastTouch.x = event.getX();
            lastTouch.y = event.getY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            float currentX = event.getX();
            scrollOffset.x += (currentX - lastTouch.x);
            // Dragging right increases x, but it can never exceed 0, so the first column cannot
            // leave the y axis.
            scrollOffset.x = Math.min(scrollOffset.x, 0);
            // Left limit: the content width ((columns - 1 + 0.5) * weekSpacing) minus the visible
            // width, capped by contentWidth. Example: 17 columns, spacing 100, plot width 600
            // gives 1050; with contentWidth 900 the offset stays within -900..0.
            float minX = Math.max(0, (weekTimes == null ? 0 : weekTimes.size() - 1 + 0.5f) * weekSpacing - graphWidth);
            minX = Math.min(contentWidth, minX);
            scrollOffset.x = Math.max(0 - minX, scrollOffset.x);
            lastTouch.x = event.getX();
            lastTouch.y = event.getY();
        }
        // Every event is consumed and triggers a redraw, including down and up.
        invalidate();
        return true;
    }

    public boolean canScrollHorizontallyFroyo(int direction) {
        return canScrollHorizontally(direction);
    }

    /**
     * Reports horizontal scrollability in both directions regardless of the current offset, so a
     * scrolling parent treats the view as able to scroll either way.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return true;
    }


    public PregWeightGraphView(Context context) {
        super(context);
    }

    public PregWeightGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Initialise the object
    public void init() {
        // Must be called before data arrives or drawing starts, since the labels, paints, paddings
        // and scale constants are all set here.
        weightLabel = getResources().getString(R.string.growth_graph_yTile_weight);
        weekLabel = getResources().getString(R.string.str_pgnt_yun_zhou);
        paddingTop = getResources().getDimension(
                R.dimen.growth_graph_padding_top);
        paddingBottom = ScreenUtils.dp2px(this.getContext(), 45f);
        paddingRight = 0;
        paddingLeft = getResources().getDimension(
                R.dimen.growth_graph_padding_left);

        float curveWidth = getResources().getDimension(
                R.dimen.growth_line_stroke_width);
        float pointWidth = getResources().getDimension(
                R.dimen.growth_line_stroke_width2);
        pointRadius = getResources().getDimension(
                R.dimen.growth_point_radius);

        ageIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_growth_current_age);

        iconOffsetY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                this.getContext().getResources().getDisplayMetrics());
        iconOffsetX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                this.getContext().getResources().getDisplayMetrics());

        axisPaint.setColor(0xFF969696);
        axisPaint.setAntiAlias(true);
        axisPaint.setStrokeWidth(curveWidth);

        curvePaint.setColor(0xFFA9EDFF);
        curvePaint.setAntiAlias(true);
        curvePaint.setStrokeWidth(curveWidth);
        // Both band boundary lines are drawn dashed: 10 pixels on, 5 off.
        curvePaint.setPathEffect(dashEffect);

        pointPaint.setColor(0xFF6EE426);
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(pointWidth);

        highlightPaint.setColor(0xFFF6B108);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStrokeWidth(pointWidth);

        gridPaint.setColor(0xffbbbbbb);
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(curveWidth);

        backgroundPaint.setColor(0xffffffff);
        backgroundPaint.setStyle(Paint.Style.FILL);

        yTextPaint.setColor(0xff969696);
        yTextPaint.setTextSize(getResources().getDimension(
                R.dimen.growth_graph_y_textsize));
        yTextPaint.setAntiAlias(true);
        yNumOffset = getResources().getDimension(
                R.dimen.growth_graph_y_num_offset);

        currentAgePaint.setColor(0xFFF6B108);
        currentAgePaint.setAntiAlias(true);
        currentAgePaint.setStyle(Paint.Style.STROKE);
        float dashLenth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                this.getContext().getResources().getDisplayMetrics());
        // The current-week marker alternates 4dp dashes and 4dp gaps.
        DashPathEffect pe = new DashPathEffect(new float[]{dashLenth, dashLenth, dashLenth, dashLenth}, 1);
        currentAgePaint.setPathEffect(pe);
        currentAgePaint.setStrokeWidth(curveWidth);
        currentAgePaint.setTextSize(getResources().getDimension(
                R.dimen.growth_graph_x_textsize));

        xTextPaint.setTextSize(getResources().getDimension(
                R.dimen.growth_graph_x_textsize));
        xTextPaint.setColor(0xff969696);
        xTextPaint.setAntiAlias(true);
        xNumOffset = getResources().getDimension(
                R.dimen.growth_graph_x_num_offset);

        titlePaint.setTextSize(getResources().getDimension(
                R.dimen.growth_graph_xy_textsize));
        titlePaint.setColor(0xff666666);
        titlePaint.setAntiAlias(true);
        yTitleOffset = getResources().getDimension(
                R.dimen.growth_graph_yTitle_offset);

        xTitlePaint.setTextSize(getResources().getDimension(
                R.dimen.growth_graph_x_textsize));
        xTitlePaint.setColor(0xff646464);
        xTitlePaint.setAntiAlias(true);

        lightGridPaint.setColor(0xfff2f2f2);
        lightGridPaint.setAntiAlias(true);
        lightGridPaint.setStrokeWidth(curveWidth);

        scaleHeight = getResources().getDimension(R.dimen.growth_scaleheight);
        scaleWeight = getResources().getDimension(R.dimen.growth_scaleweight);

        areaPaint.setColor(0xffcef3f9);
        // setColor() also sets alpha to 0xff, so the band's translucency must be applied after it.
        areaPaint.setAlpha(0x4c);

        dukeLength = getResources().getDimension(R.dimen.growth_dukelength);

        // Initial pixels-per-kg, used until computeScale() narrows it.
        yScale = scaleWeight;
    }

    private void computeLayout() {
        graphWidth = getWidth() - paddingRight - paddingLeft;
        graphHeight = getHeight() - paddingTop - paddingBottom;
        // Example: width 1080 with paddingLeft 60 and paddingRight 0 gives graphWidth 1020 and
        // weekSpacing 170.
        weekSpacing = graphWidth / 6;
    }

    private void computePoints() {
        // originPoint is the bottom-left corner of the plot, topPoint the top of the y axis,
        // endPoint the right end of the x axis.
        originPoint = new FloatPoint(paddingLeft, getHeight() - paddingBottom);
        topPoint = new FloatPoint(originPoint.x, paddingTop);
        endPoint = new FloatPoint(getWidth() - paddingRight, originPoint.y);
    }




    //x周对应的上界周数值
    private float highWeightAt(long time) {
        // Upper suggested weight at a time, by linear interpolation between neighbouring high
        // points. buildData() is a no-op once data is ready or when there are no ranges. A time at
        // or before the first point yields its value, and one past the last point yields the last
        // value. Example: an index of 2.25 between 60 kg and 62 kg gives 60 + 2 * 0.25 = 60.5 kg.
        buildData();
        ArrayList<GrowthPoint> points = highPoints;
        if ((points == null) || points.isEmpty()) {
            return 0;
        }
        //先取对应x 周的整数部分
        float idx = timeToIndex(time, highPoints);
        int lower = (int) idx;
        if (lower < 0) {
            return 0;
        }
        lower = Math.min(lower, points.size() - 1);
        float weight = points.get(lower).value;
        float fraction = idx - lower; //取小数部分
        if (fraction != 0 && lower < points.size() - 1) {
            int upper = lower + 1;
            float nextWeight = points.get(upper).value;
            weight = weight + (nextWeight - weight) * (fraction);
        }
        return weight;
    }

    //x周对应的下界数据
    private float lowWeightAt(long time) {
        // Same interpolation as highWeightAt(), over the lower-bound list.
        buildData();
        ArrayList<GrowthPoint> points = lowPoints;
        if ((points == null) || points.isEmpty()) {
            return 0;
        }
        float idx = timeToIndex(time, lowPoints);
        int lower = (int) idx;
        if (lower < 0) {
            return 0;
        }
        lower = Math.min(lower, points.size() - 1);
        float weight = points.get(lower).value;
        float fraction = idx - lower;
        if (fraction != 0 && lower < points.size() - 1) {
            int upper = lower + 1;
            float nextWeight = points.get(upper).value;
            weight = weight + (nextWeight - weight) * (fraction);
        }
        return weight;
    }

    //x周对应的普通数据
    private float midWeightAt(long time) {
        // Same interpolation as highWeightAt(), over the midpoint list; onDraw() uses it to centre
        // the view vertically.
        buildData();
        ArrayList<GrowthPoint> points = midPoints;
        if ((points == null) || points.isEmpty()) {
            return 0;
        }
        float idx = timeToIndex(time, midPoints);
        int lower = (int) idx;
        if (lower < 0) {
            return 0;
        }
        lower = Math.min(lower, points.size() - 1);
        float weight = points.get(lower).value;
        float fraction = idx - lower;
        if (fraction != 0 && lower < points.size() - 1) {
            int upper = lower + 1;
            float nextWeight = points.get(upper).value;
            weight = weight + (nextWeight - weight) * (fraction);
        }
        return weight;
    }

    //滚动到当前周附近
    private void scrollToCurrentAge() {
        try {
            // Seconds elapsed since week 0: forty weeks minus the birthday plus now, with both
            // milliseconds values converted to seconds; timeToWeek() turns this into a fractional
            // column index.
            float weekVal = timeToWeek((_40_WEEK - birthday / 1000 + System.currentTimeMillis() / 1000));
            if (weekVal == -2 && weekTimes != null) {
                weekVal = Math.max(weekTimes.size() - 1, 0);
            }
            // The offset becomes (5.3999996 - weekVal) * weekSpacing, clamped between 0 and minus
            // the content overflow. Example: column 10, spacing 100, 17 columns, plot width 600
            // gives -460, which lies inside -1050..0, so column 10 appears 540 pixels right of the
            // axis.
            weekVal = 5.3999996f - weekVal;
            scrollOffset.x = Math.max(Math.min(0, weekVal * weekSpacing),
                    0 - Math.max(0, (weekTimes.size() - 1 + 0.5f) * weekSpacing - graphWidth));

        } catch (Exception e) {
            // A null weekTimes, for example, lands here and leaves the offset unchanged.
            e.printStackTrace();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!viewReady || !dataReady) {
            super.onDraw(canvas);
            return;
        }
        // Converts the pixel pan into column indices: one column per weekSpacing pixels of
        // negative offset.
        startWeek = 3 - (scrollOffset.x / weekSpacing);
        endWeek = 6 - (scrollOffset.x / weekSpacing);
        originWeek = 0 - (scrollOffset.x / weekSpacing);
        long start = weekToTime(startWeek);
        long end = weekToTime(endWeek);
        float startValue = midWeightAt(start);
        float endValue = highWeightAt(end);
        // y is the screen row of weight 0. Putting it startValue * yScale below the vertical
        // centre places the mid weight of the middle column at the centre. Example: height 800,
        // paddingTop 40, mid 60 kg, yScale 10 gives 1040, so 60 kg lands at 440.
        float yPositive = graphHeight / 2 + paddingTop + startValue * yScale;
        float y = yPositive;
        // If the high bound at the right edge would rise above twice paddingTop, the whole chart
        // moves down until it sits exactly there.
        if (y - (endValue * yScale) < paddingTop * 2) { //最大值顶部距离
            y = (paddingTop * 2) + (endValue * yScale);
        }

        // Keeps the weight-0 row at or below the x axis, so no negative region is shown.
        if (y - (0 * yScale) < originPoint.y) { //0值处的y
            y = (originPoint.y) + (0 * yScale);
        }
        float startX = scrollOffset.x + paddingLeft;
        float originX = startX;
        //画网格，竖线
        int weekCount = weekTimes.size();
        for (int i = 0; i < weekCount; i++) {
            float x = originX + weekSpacing * i;
            // Only columns between the y axis and the right end get a vertical grid line.
            if (x < paddingLeft || x > endPoint.x) {
                continue;
            }
            canvas.drawLine(x, topPoint.y, x, originPoint.y, lightGridPaint);
        }

        //画网格，横线
        for (float i = 0; i <= maxWeight * 1.5; i = i + stepValue) {
            float gridY = y - (yScale * i);

            if (gridY > originPoint.y) {     //网格线y坐标低于原点Y坐标
                continue;
            }
            if (gridY < topPoint.y) { //超出上边框最大距离
                continue;
            }
            // Only multiples of 5 kg get a line. With stepValue 1 that is every 5 kg; with
            // stepValue 2 the loop visits 0, 2, 4... so only 0, 10, 20... match, giving a line
            // every 10 kg.
            int mod = (int) (i * 10);
            boolean grid = false;

            if (mod % 50 == 0) {
                grid = true;
            }
            if (grid) {
                canvas.drawLine(originPoint.x, gridY, endPoint.x, gridY, lightGridPaint);
            }
        }

        //画下上界数据
        //先画下界线
        lowCurveXs.clear();
        lowCurveYs.clear();
        int lowPointCount = lowPoints == null ? 0 : lowPoints.size();
        if (lowPoints != null) {
            // Each segment is drawn dashed while its start vertex is recorded; the final end
            // vertex is added on the last segment. A list with fewer than two points draws and
            // records nothing.
            for (int i = 0; i < lowPointCount - 1; i++) {
                GrowthPoint point1 = lowPoints.get(i);
                GrowthPoint point2 = lowPoints.get(i + 1);
                float p1y = y - (point1.value) * yScale;
                float p2y = y - (point2.value) * yScale;
                float p1x = originX + timeToWeek(point1.time) * weekSpacing;
                float p2x = originX + timeToWeek(point2.time) * weekSpacing;
                canvas.drawLine(p1x, p1y, p2x, p2y, curvePaint);
                lowCurveXs.add(p1x);
                lowCurveYs.add(p1y);
                if (i == lowPointCount - 2) {
                    lowCurveXs.add(p2x);
                    lowCurveYs.add(p2y);
                }

            }
        }
        //画上界线
        highCurveXs.clear();
        highCurveYs.clear();
        int highPointCount = highPoints == null ? 0 : highPoints.size();
        if (highPoints != null) {
            for (int i = 0; i < highPointCount - 1; i++) {
                GrowthPoint point1 = highPoints.get(i);
                GrowthPoint point2 = highPoints.get(i + 1);
                float p1y = y - (point1.value) * yScale;
                float p2y = y - (point2.value) * yScale;
                float p1x = originX + timeToWeek(point1.time) * weekSpacing;
                float p2x = originX + timeToWeek(point2.time) * weekSpacing;
                canvas.drawLine(p1x, p1y, p2x, p2y, curvePaint);
                highCurveXs.add(p1x);
                highCurveYs.add(p1y);
                if (i == highPointCount - 2) {
                    highCurveXs.add(p2x);
                    highCurveYs.add(p2y);
                }
            }
        }

        //再画范围
        drawClippedCurve(canvas);

        //根据画布的宽高 绘制边框
        canvas.drawLine((int) topPoint.x, topPoint.y, (int) originPoint.x, originPoint.y, axisPaint);
        canvas.drawLine(originPoint.x, originPoint.y, endPoint.x + paddingRight, endPoint.y, axisPaint);

        //当前周的竖线和图标
        float nowWeek = timeToWeek(_40_WEEK - birthday / 1000 + System.currentTimeMillis() / 1000);
        if (nowWeek >= 1) {
            float strokeX = originX + nowWeek * weekSpacing;
            curvePath.reset();
            curvePath.moveTo(strokeX, originPoint.y);
            curvePath.lineTo(strokeX, topPoint.y);
            canvas.drawPath(curvePath, currentAgePaint);
            // The icon sits just right of the marker, its bottom iconOffsetY above the x axis.
            canvas.drawBitmap(ageIcon, strokeX + iconOffsetX, endPoint.y - ageIcon.getHeight() - iconOffsetY, null);
        }

        //画已整理的数据
        if (points != null && !points.isEmpty()) {
            int count = points.size();
            for (int i = 0; i < count; i++) {
                GrowthPoint point = points.get(i);
                // Dots and joining lines are drawn over the full list; anything outside the plot
                // is covered by the background rectangles below.
                float py = y - (point.value) * yScale;
                float px = originX + timeToWeek(point.time) * weekSpacing;
                canvas.drawCircle(px, py, pointRadius, pointPaint);
                if (i < count - 1) {
                    GrowthPoint point2 = points.get(i + 1);
                    float py2 = y - (point2.value) * yScale;
                    float px2 = originX + timeToWeek(point2.time) * weekSpacing;
                    canvas.drawLine(px, py, px2, py2, pointPaint);
                }
            }
        }

        //清除纵坐标的两侧
        canvas.drawRect(0, 0, originPoint.x, getHeight(), backgroundPaint);
        canvas.drawRect(0, 0, getWidth(), topPoint.y, backgroundPaint);
        canvas.drawRect(0, originPoint.y, getWidth(), getHeight(), backgroundPaint);

        float maxY = 0;
        {//x轴数值
            String xNumText;
            int num = weekTimes.size();
            for (int i = 0; i < num; i++) {
                int x = (int) (originX + i * weekSpacing + 0.5f);
                // Labels outside weekTexts, or empty ones, are skipped; only columns at or right
                // of the y axis are labelled.
                xNumText = weekTexts != null && i < weekTexts.size() ? weekTexts.get(i) : null;
                if (x >= originPoint.x &&
                        xNumText != null && xNumText.length() > 0) {
                    xTextPaint.getTextBounds(xNumText, 0, xNumText.length(), textBounds);
                    // Every label except the first is centred on its column; the first starts at
                    // its grid line.
                    if (i != 0) {
                        x -= textBounds.width() / 2;
                    }
                    canvas.drawText(xNumText, x, originPoint.y + xNumOffset - xTextPaint.ascent(), xTextPaint);
                    // Bottom of the last label drawn, used to place the week title; it stays 0
                    // when no label is drawn.
                    maxY = originPoint.y + xNumOffset - xTextPaint.ascent() + textBounds.height();
                }
            }
        }


        {//y轴数值
            // Repeats the horizontal grid loop so labels appear exactly on the 5 kg or 10 kg lines
            // and nowhere else.
            for (float i = 0; i <= maxWeight * 1.5; i = i + stepValue) {
                float gridY = y - (yScale * i);
                if (gridY > originPoint.y) {     //网格线y坐标低于原点Y坐标
                    continue;
                }
                if (gridY < topPoint.y) { //超出上边框最大距离
                    continue;
                }
                int mod = (int) (i * 10);

                String yText = null;
                if (mod % 50 == 0) {
                    yText = String.valueOf((int) i);
                }
                if (yText != null) {
                    yTextPaint.getTextBounds(yText, 0, yText.length(), textBounds);
                    // Right-aligned two tick lengths left of the axis and vertically centred on
                    // the line using ascent and descent.
                    canvas.drawText(yText,
                            originPoint.x - dukeLength * 2 - textBounds.width(),
                            gridY - (yTextPaint.ascent() + yTextPaint.descent()) / 2, yTextPaint);
                }
            }
        }
        {//单位

            int xoffset = 0;
            // kg和公斤显示位置不一样
            if (Config.isEnglish()) {
                // Subtracting (width / 2 - xoffset) centres the unit label on the y axis and, for
                // English, moves it 10dp right.
                xoffset = ScreenUtils.dp2px(this.getContext(), 10f);
            }
            titlePaint.getTextBounds(weightLabel, 0, weightLabel.length(), textBounds);
            canvas.drawText(weightLabel,
                    ((topPoint.x) - (textBounds.width() / 2 - xoffset)),
                    topPoint.y - textBounds.height(), titlePaint);
        }

        {//周
            titlePaint.getTextBounds(weekLabel, 0, weekLabel.length(), textBounds);
            // Right-aligned at the end of the x axis, below the lowest x label.
            canvas.drawText(weekLabel, (float) (endPoint.x - textBounds.width() - xNumOffset),
                    maxY + xNumOffset + yNumOffset / 2, titlePaint);
        }

    }

    /**
     * Fills the band as one path: the low curve forward, then the high curve backward, which the
     * fill closes into a polygon. Only vertices from the first to the last inside the plot
     * rectangle are used, plus two beyond on each side, so segments crossing the plot edges are
     * still filled; the overflow is covered by the margin rectangles in onDraw().
     */
    private void drawClippedCurve(Canvas canvas) {
        curvePath.reset();

        if (clipRect == null) {
            clipRect = new Rect((int) topPoint.x, (int) topPoint.y, (int) endPoint.x, (int) endPoint.y);
        }

        //先画下界，找到在矩形范围内的起点和终点
        int start = -1;
        for (int i = 0; i < lowCurveXs.size(); i++) {
            if (clipRect.contains(lowCurveXs.get(i).intValue(), lowCurveYs.get(i).intValue())) {
                start = i;
                break;
            }
        }

        int end = -1;
        //findEnd
        for (int i = lowCurveXs.size() - 1; i >= 0; i--) {
            if (clipRect.contains(lowCurveXs.get(i).intValue(), lowCurveYs.get(i).intValue())) {
                end = i;
                break;
            }
        }

        // If no vertex lies inside, start and end stay -1, so only indices 0 and 1 are used.
        int istart = Math.max(start - 2, 0);//前面多画两个点
        int iend = Math.min(lowCurveXs.size() - 1, end + 2);//后面多画两个点

        boolean first = true;
        while (istart <= iend) {

            if (first) {
                first = false;
                curvePath.moveTo(lowCurveXs.get(istart), lowCurveYs.get(istart));
            } else {
                curvePath.lineTo(lowCurveXs.get(istart), lowCurveYs.get(istart));
            }

            istart++;
        }

        //再画上界  先找到有效的进入点和终点

        start = -1;
        for (int i = 0; i < highCurveXs.size(); i++) {
            if (clipRect.contains(highCurveXs.get(i).intValue(), highCurveYs.get(i).intValue())) {
                start = i;
                break;
            }
        }

        end = -1;
        //findEnd
        for (int i = highCurveXs.size() - 1; i >= 0; i--) {
            if (clipRect.contains(highCurveXs.get(i).intValue(), highCurveYs.get(i).intValue())) {
                end = i;
                break;
            }
        }

        istart = Math.max(start - 2, 0);//上界前面多画两个点
        iend = Math.min(highCurveXs.size() - 1, end + 2);//上界后面多画两个点


        // Walks the high curve from its end back to its start, continuing the path from the last
        // low vertex to close the band.
        for (int i = iend; i >= istart; i--) {
            curvePath.lineTo(highCurveXs.get(i), highCurveYs.get(i));
        }
        canvas.drawPath(curvePath, areaPaint);
    }

    /**
     * 获取时间在周刻度集合中的索引（含插值）
     *
     * @param time 时间（秒）
     * @return 索引值+插值
     */
    private float timeToWeek(long time) {
        // Returns the fractional column index of a time by scanning weekTimes in order. Example:
        // with weekTimes at 4, 8 and 12 weeks, 6 weeks finds idx 1 and returns 0 + 2/4 = 0.5.
        // Times up to the first entry, and any time of 0 or less, give 0, and times past the last
        // entry give the last index.
        if (time <= 0) return 0;
        if (weekTimes != null) {
            float ret = 0;
            int idx = 0;

            while (idx < weekTimes.size() && time > weekTimes.get(idx)) {
                ++idx;
            }

            if (idx == weekTimes.size()) {
                ret = Math.max(weekTimes.size() - 1, 0);
            } else if (idx != 0) {
                float elapsed = (float) (time - weekTimes.get(idx - 1));
                float span = (float) (weekTimes.get(idx) - weekTimes.get(idx - 1));
                ret = (idx - 1) + elapsed / span;
            }
            return ret;
        }
        return 0;
    }

    /**
     * 拿时间在周或者天集合中的前后索引 ，然后插值 找出最接近的线坐标
     *
     * @param time 时间刻度
     * @param list 从哪里取值
     * @return 索引值+插值
     */
    private static float timeToIndex(long time, ArrayList<GrowthPoint> list) {
        // Same fractional index as timeToWeek(), but over the times of a GrowthPoint list; an
        // empty or null list gives 0.
        if (time <= 0) return 0;
        if (list != null && !list.isEmpty()) {
            float ret = 0;
            int idx = 0;
            while (idx < list.size()) {
                if (time <= list.get(idx).time) {
                    break;
                }
                idx++;
            }
            if (idx == list.size()) {
                ret = Math.max(list.size() - 1, 0);
            } else if (idx != 0) {
                float elapsed = time - list.get(idx - 1).time;
                float span = list.get(idx).time - list.get(idx - 1).time;
                ret = (idx - 1) + elapsed / span;
            }
            return ret;
        }
        return 0;
    }

    /**
     * Inverse of timeToWeek(): truncates the index, clamps it to the list, then adds the
     * fractional share of the gap to the next column. Example: times at 12 and 14 weeks with week
     * 2.5 give 13 weeks; the compound += truncates to a whole second. A negative index returns the
     * first time, and an empty or null list ends in the catch and returns 0.
     */
    private long weekToTime(float week) {
        long result = 0;
        try {
            int index = (int) week;
            index = Math.max(Math.min(index, weekTimes.size() - 1), 0);
            result = weekTimes.get(index);
            if (index < week && index != weekTimes.size() - 1) {
                result += (weekTimes.get(index + 1) - result) * (week - index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Samples the ranges into the column lists only once, because dataReady blocks later calls.
     * Ranges passed afterwards are not resampled, and an empty or null range list leaves dataReady
     * false.
     */
    private void buildData() {

        if (weightRanges == null || weightRanges.isEmpty()) {
            return;
        }
        if (dataReady) {
            return;
        }

        int count = sampleCount(weightRanges.size());
        weekTimes = new ArrayList<>(count);
        weekTexts = new ArrayList<>(count);
        midPoints = new ArrayList<>(count);
        highPoints = new ArrayList<>(count);
        lowPoints = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            int index = sampleIndex(i);

            // Sample indices past the range list are skipped. Example: 40 ranges give 18 samples,
            // and the last index, 40, is out of range, so 17 columns remain.
            if (index > weightRanges.size() - 1 || index < 0) {
                continue;
            }

            PregnantWeightSuggestRange range = weightRanges.get(index);
            // Entries with a missing bound or week are skipped too, so the lists can be shorter
            // than count but always stay the same length.
            if (range == null || range.getLowWeight() == null || range.getHighWeight() == null || range.getWeek() == null) {
                continue; //LowWeight以克为单位， //week为周
            }

            // A column's time is its week times WEEK_LENGTH; the grams from the range are divided
            // by 1000 to get kg.
            long time = (0 + range.getWeek()) * WEEK_LENGTH;

            weekTimes.add(time);
            String text = String.valueOf(0 + range.getWeek());
            weekTexts.add(text);
            float midWeight = (range.getLowWeight() + range.getHighWeight()) / 2f / 1000f;
            midPoints.add(new GrowthPoint(midWeight, time));
            float highWeight = range.getHighWeight() / 1000f;
            highPoints.add(new GrowthPoint(highWeight, time));
            float lowWeight = range.getLowWeight() / 1000f;
            lowPoints.add(new GrowthPoint(lowWeight, time));
        }

        dataReady = true;
    }


    /**
     * Example: 40 ranges give (40 - 12) / 2 + 1 + 3 = 18 samples; 10 ranges give 10 / 4 + 1 = 3.
     */
    private int sampleCount(int total) {
        int count;
        if (total > MIDDLE_COUNT_TO_CHANGE_MODE) {//前三个月以四周为间隔，后面每两周一个
            count = (total - MIDDLE_COUNT_TO_CHANGE_MODE) / 2 + 1 + 3;
        } else {
            count = total / 4 + 1;
        }

        return count;
    }

    /**
     * Maps samples 0, 1, 2, 3 to indices 0, 4, 8, 12, then 2i + 6 continues from 12 in steps of 2:
     * 14, 16, and so on.
     */
    private int sampleIndex(int sampleIdx) {
        int index;
        if (sampleIdx <= 0) {// 第一个
            index = sampleIdx;
        } else if (sampleIdx <= 3) { // 前三个月的
            index = sampleIdx * 4;
        } else { //第四个月之后的
            index = sampleIdx * 2 + 6;
        }
        return index;
    }

    private void computeScrollLimit() {
        if (!dataReady) return;
        // computeScale() runs first because the factor uses maxWeight, minWeight and yScale.
        computeScale();
        float scale = midPoints.size() - 6;
        scrollFactor = (maxWeight - minWeight - graphHeight / yScale) / (scale * weekSpacing);
        scrollFactor = Math.max(scrollFactor, 0.0f);
    }

    /**
     * 计算y轴的最大最小值、可滚动宽度和缩放比例
     */
    private void computeScale() {
        if (!dataReady) return;
        //计算最大最低值
        {
            // Rounds to tenths, floors to whole kg and adds 1 kg for the maximum, and floors the
            // minimum. Example: 72.34 gives 723 then 720 + 10, which is 73.0; 50.78 gives 500,
            // which is 50.0.
            maxWeight = midPoints.get(midPoints.size() - 1).value;
            minWeight = midPoints.get(0).value;

            maxWeight = maxWeight * 10f;
            minWeight = minWeight * 10f;
            maxWeight = (int) (maxWeight + 0.5) / 10 * 10 + 10;
            minWeight = ((int) minWeight) / 10 * 10;
            maxWeight = maxWeight / 10f;
            minWeight = minWeight / 10f;
        }
        //计算缩放比例
        {
            // Current column index, from the same elapsed-seconds formula used for the marker.
            float endWeekNum = timeToWeek((_40_WEEK - birthday / 1000 + System.currentTimeMillis() / 1000));
            if (endWeekNum == -2) {
                endWeekNum = Math.max(weekTimes.size() - 1, 0);
            }
            // The pan limit ends one column before the current week, with at least one column of
            // panning.
            float minScaleNum = Math.max(endWeekNum - 1, 1);
            //可滚动的内容宽度
            contentWidth = minScaleNum * weekSpacing;
            float minScalex = contentWidth / weekSpacing;
            minScalex += 6;
            // Column six past the furthest pan position, which is the right edge of the plot at
            // maximum scroll.
            long topEnd = weekToTime(minScalex);
            float endPointHigh = highWeightAt(topEnd) - lowWeightAt(topEnd);
            long lowStartTime = 0;
            // Upper bound at column 6 minus the first lower bound, since lowWeightAt(0) returns
            // the first point. With fewer than seven columns the last column is used.
            float startPointLow = highWeightAt(weekToTime(6)) - lowWeightAt(lowStartTime);

            long lowEndTime = weekToTime(contentWidth / weekSpacing);
            float endPointLow = highWeightAt(topEnd) - lowWeightAt(lowEndTime);
            // Keeps the larger span from the high bound at that right edge down to the low bound
            // at the start or at the pan limit.
            startPointLow = Math.max(startPointLow, endPointLow);
            stepValue = 1;
            endPointHigh = Math.max(endPointHigh, stepValue);
            // The band height at the far right edge may fill at most 58% of the plot, and the span
            // clamp keeps the divisor at least 1 kg. Example: height 800, band 5 kg, scaleWeight
            // 40 gives min(40, 92.8), which is 40; a 20 kg start span then limits it to 36.
            yScale = Math.min(scaleWeight, graphHeight * 0.58f / (endPointHigh)); //终点处的上下界的差值

            if (startPointLow > 0) {
                yScale = Math.min(yScale, graphHeight * 0.90f / (startPointLow));  //起点处的上界和下界之差最多占据表格的百分之90
            }

            // When the scale drops to half of scaleWeight or less, grid and labels switch to every
            // 10 kg.
            if (yScale <= scaleWeight / 2) {
                stepValue = 2;
            }
        }
    }

    public void updatePregWeightData(ArrayList<GrowthPoint> points, List<PregnantWeightSuggestRange> rangeList) {
        // The list is kept by reference, so the clear() in unInit() also empties the caller's
        // list.
        this.points = points;
        this.weightRanges = rangeList;
        buildData();
        computeScrollLimit();
        // Scrolls to the current week only if the user has not panned yet.
        if (scrollOffset.x == 0) {
            scrollToCurrentAge();
        }
        if (viewReady) {
            invalidate();
        }

    }

    /**
     * Clears and releases the lists, recycles the icon and nulls the paints, scrollOffset and
     * lastTouch; drawing, touching or updating after this would dereference null.
     */
    public void unInit() {
        if (points != null) {
            points.clear();
            points = null;
        }
        if (midPoints != null) {
            midPoints.clear();
            midPoints = null;
        }
        if (lowPoints != null) {
            lowPoints.clear();
            lowPoints = null;
        }
        if (highPoints != null) {
            highPoints.clear();
            highPoints = null;
        }
        if (weekTimes != null) {
            weekTimes.clear();
            weekTimes = null;
        }
        if (weekTexts != null) {
            weekTexts.clear();
            weekTexts = null;
        }
        if (extraPoints != null) {
            extraPoints.clear();
            extraPoints = null;
        }
        if (highCurveYs != null) {
            highCurveYs.clear();
            highCurveYs = null;
        }
        if (highCurveXs != null) {
            highCurveXs.clear();
            highCurveXs = null;
        }
        if (lowCurveYs != null) {
            lowCurveYs.clear();
            lowCurveYs = null;
        }
        if (lowCurveXs != null) {
            lowCurveXs.clear();
            lowCurveXs = null;
        }
        if (ageIcon != null) {
            ageIcon.recycle();
            ageIcon = null;
        }
        dashEffect = null;
        axisPaint = null;
        curvePaint = null;
        pointPaint = null;
        backgroundPaint = null;
        yTextPaint = null;
        currentAgePaint = null;
        xTextPaint = null;
        titlePaint = null;
        gridPaint = null;
        scrollOffset = null;
        lastTouch = null;
        clipRect = null;

    }
}
