/*
 * Draws the fixed overlay that sits above the audio waveform. It draws two grey border lines
 * around a content band, a dashed centre line, and a red vertical playhead with a dot at each end
 * at the middle of the screen. When recording is not active, a half-transparent white rectangle
 * covers the band to the right of the playhead. updateRecordStatus switches that mask on and off
 * and redraws.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dw.btime.R;
import com.dw.btime.util.ScreenUtils;

public class NewActAudioMask extends View {
    private Paint linePaint;
    private Paint maskPaint;
    private Paint dotPaint;
    private int contentHeight;
    private int topPadding;
    private int circleRadius;
    private int screenWidth;
    private Paint dashPaint;
    private Path dashPath = new Path();
    private Rect maskRect = new Rect();
    /**
     * While this is true the area after the playhead stays uncovered; false turns on the white
     * mask.
     */
    private boolean recordingActive = true;

    public NewActAudioMask(Context context) {
        super(context);
        initPaints();
    }

    public NewActAudioMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public NewActAudioMask(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private int dpToPx(float dpVal) {
        return ScreenUtils.floorDp2px(getContext(), dpVal);
    }

    private void initPaints() {
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(0x80FFFFFF);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0xFFCDCDCD);
        linePaint.setStrokeWidth(1);


        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setStyle(Paint.Style.STROKE);
        // Dashes are 4 px drawn and 4 px gap, with the pattern starting 4 px in.
        PathEffect effects = new DashPathEffect(new float[]{4, 4}, 4);
        dashPaint.setPathEffect(effects);
        dashPaint.setColor(0xFFCDCDCD);
        dashPaint.setStrokeWidth(1);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(0xFFFE2C55);
        circleRadius = dpToPx(2.5f);
        screenWidth = ScreenUtils.getScreenWidth(getContext(), true);
        contentHeight = dpToPx(148);
        topPadding = getResources().getDimensionPixelSize(R.dimen.new_act_audio_top_padding);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size ignores the parent's measure specs: it is always screen width by the content
        // band plus topPadding above and below it.
        setMeasuredDimension(screenWidth, contentHeight + topPadding * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int viewWidth = getWidth();
        canvas.drawLine(0, topPadding, viewWidth, topPadding, linePaint);
        canvas.drawLine(0, topPadding + contentHeight, viewWidth, topPadding + contentHeight, linePaint);
        int lineY = topPadding + contentHeight / 2;
        dashPath.reset();
        dashPath.moveTo(0, lineY);
        dashPath.lineTo(viewWidth, lineY);
        canvas.drawPath(dashPath, dashPaint);
        // The playhead sits at half the screen width, plus this view's own scroll, so it stays at
        // the same screen position even if the view is scrolled.
        int locX = screenWidth / 2 + getScrollX();
        dotPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(locX, topPadding, circleRadius, dotPaint);
        canvas.drawCircle(locX, topPadding + contentHeight, circleRadius, dotPaint);
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setStrokeWidth(dpToPx(1));
        canvas.drawLine(locX, topPadding, locX, topPadding + contentHeight, dotPaint);

        if (!recordingActive) {
            // The mask starts at the playhead and is inset by the dot radius at the top and
            // bottom, so it does not cover the end dots.
            maskRect.set(locX, topPadding + circleRadius, viewWidth, topPadding + contentHeight - circleRadius);
            canvas.drawRect(maskRect, maskPaint);
        }
    }

    public void updateRecordStatus(boolean recordingActive) {
        this.recordingActive = recordingActive;
        invalidate();
    }
}
