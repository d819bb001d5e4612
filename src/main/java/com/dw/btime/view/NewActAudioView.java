/*
 * Draws a scrollable recording timeline inside a HorizontalScrollView parent: a ruler of ticks
 * every tickSpacing with a time label every fourth tick, plus one vertical bar per recorded
 * amplitude. Content starts at half the screen width, so position 0 lines up with a centred
 * playhead. Each updateAmplitudes call appends a scaled bar, scrolls the parent one bar step and
 * returns the time reached, computed as scrollX * 1000 / 4 / tickSpacing, so four ticks equal 1000
 * ms. lockScrollRange shrinks the measured width so the parent cannot scroll past the current
 * point, and scrollEnd pulls the parent forward to that point if it is left behind. Every scroll
 * method casts getParent(), so the view must sit directly in a HorizontalScrollView.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.dw.btime.R;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class NewActAudioView extends View {
    private Paint linePaint;
    private Paint textPaint;
    private Paint amplitudePaint;
    /**
     * Bar heights already in pixels; null until the first amplitude arrives, and cleared back to
     * null by reset.
     */
    private List<Integer> amplitudes;
    private Rect textBounds = new Rect();
    private int contentHeight;
    private int screenWidth;
    private int tickLength;
    private int tickSpacing;
    private int barSpacing;
    private int barWidth;
    private int maxBarHeight;
    private int minBarHeight;
    private int tickTextGap;
    private int topPadding;
    public static final int AMPLITUDE_CONTENT_HEIGHT = 148;
    /**
     * Largest value of a signed 16-bit sample; an input of this size maps to maxBarHeight.
     */
    public static final int MAX_REAL_AMPLITUDE = 32767;

    private int amplitudeCount = 0;
    private int bottomPadding;
    private boolean scrollLocked = false;
    private int lockedScrollX;

    public NewActAudioView(Context context) {
        super(context);
        initPaints();
    }

    public NewActAudioView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public NewActAudioView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private int dpToPx(float dpVal) {
        return ScreenUtils.floorDp2px(getContext(), dpVal);
    }

    private void initPaints() {
        topPadding = getResources().getDimensionPixelSize(R.dimen.new_act_audio_top_padding);
        barSpacing = dpToPx(1);
        barWidth = dpToPx(1);
        maxBarHeight = dpToPx(140);
        minBarHeight = dpToPx(1);
        contentHeight = dpToPx(AMPLITUDE_CONTENT_HEIGHT);
        bottomPadding = dpToPx(30);

        tickLength = dpToPx(8);
        tickSpacing = dpToPx(25);
        screenWidth = ScreenUtils.getScreenWidth(getContext(), true);

        tickTextGap = dpToPx(4);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0xFFCDCDCD);
        linePaint.setStrokeWidth(1);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFF999999);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(ScreenUtils.sp2px(getContext(),12));

        amplitudePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        amplitudePaint.setStrokeWidth(barSpacing);
        amplitudePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Half a screen of margin on each side plus 2400 ticks, which is room for the 600 labelled
        // groups of 4 ticks drawn in onDraw.
        int maxContentWidth = screenWidth + 2400 * tickSpacing;
        if (scrollLocked) {
            // When locked, the width becomes the current scroll plus one screen. If the scroll
            // view is one screen wide, its largest scroll then equals the locked position, so it
            // cannot go past it.
            maxContentWidth = ((HorizontalScrollView) getParent()).getScrollX() + screenWidth;
        }
        setMeasuredDimension(maxContentWidth, contentHeight + bottomPadding + topPadding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int startX = screenWidth / 2;
        // Draws 600 groups: a label, then 4 ticks with only the first one dark. One final label
        // and tick after the loop close the ruler.
        for (int i = 0; i < 600; i++) {
            String timeStr = Utils.formatAudioTime(i);
            textPaint.getTextBounds(timeStr, 0, timeStr.length(), textBounds);
            int tickLineY = topPadding + contentHeight;
            int textY = topPadding + contentHeight + tickLength + tickTextGap + textBounds.height();
            canvas.drawText(timeStr, textBounds.left + startX, textY, textPaint);
            for (int j = 0; j <= 3; j++) {
                if (j == 0) {
                    linePaint.setColor(0xFFCDCDCD);
                } else {
                    linePaint.setColor(0xFFECECEC);
                }
                canvas.drawLine(startX, tickLineY, startX, tickLineY + tickLength, linePaint);
                startX += tickSpacing;
            }
        }
        String lastTimeStr = Utils.formatAudioTime(600);
        textPaint.getTextBounds(lastTimeStr, 0, lastTimeStr.length(), textBounds);
        int textY = topPadding + contentHeight + tickLength + tickTextGap + textBounds.height();
        canvas.drawText(lastTimeStr, textBounds.left + startX, textY, textPaint);
        linePaint.setColor(0xFFCDCDCD);
        int tickLineY = topPadding + contentHeight;
        canvas.drawLine(startX, tickLineY, startX, tickLineY + tickLength, linePaint);
        drawAmplitudes(canvas);

    }

    private void drawAmplitudes(Canvas canvas) {
        if (amplitudes == null) {
            return;
        }
        int startX = screenWidth / 2;
        amplitudePaint.setColor(getResources().getColor(R.color.Y1));
        for (int i = 0; i < amplitudes.size(); i++) {
            int height = amplitudes.get(i) == null ? minBarHeight : amplitudes.get(i);
            // Centres each bar vertically in the content band below topPadding.
            float startY = (contentHeight - height)/2;
            startY += topPadding;
            canvas.drawLine(startX, startY, startX, startY + height, amplitudePaint);
            startX += barWidth + barSpacing;
        }
    }

    public int updateAmplitudes(int amplitude) {
        if (amplitudes == null) {
            amplitudes = new ArrayList<>();
        }
        // A zero input is raised to minBarHeight before scaling, so it also meets the quiet-sample
        // check below.
        amplitude = (amplitude == 0) ? minBarHeight : amplitude;
        // Linear scale to pixels, then clamped. For example, maxBarHeight = 280 and amplitude =
        // 16384 give 280 * 16384 / 32767 = 140.
        int translatedHeight = maxBarHeight * amplitude / MAX_REAL_AMPLITUDE;
        if (translatedHeight < minBarHeight) {
            translatedHeight = minBarHeight;
        } else if (translatedHeight > maxBarHeight) {
            translatedHeight = maxBarHeight;
        }
        // For a near-silent sample, if the previous bar is over 20% of max height, the new bar is
        // half the previous one instead, which makes the drop gradual.
        if (amplitude <= 10 && amplitudes.size() > 0) {
            float lastAmplitude = amplitudes.get(amplitudes.size() - 1);
            if (lastAmplitude * 1.0F / maxBarHeight * 1.0F > 0.2F) {
                translatedHeight = (int) (lastAmplitude * 0.5F);
            }
        }
        amplitudes.add(translatedHeight);
        invalidate();
        amplitudeCount++;
        if (amplitudeCount > 0) {
            return scrollByBarAndGetTime();
        }
        return 0;
    }

    private int scrollByBarAndGetTime() {
        HorizontalScrollView parent = ((HorizontalScrollView) getParent());
        parent.scrollBy(barWidth + barSpacing, 0);
        // Integer division runs before the float part. For example, with tickSpacing = 50 and
        // scrollX = 4, 4000 / 4 / 50 = 20 ms.
        int time = (int) (parent.getScrollX() * 1000 / 4 / tickSpacing * 1.0F + 0.5F);
        return time;
    }

    public void startAutoMove() {
        ((HorizontalScrollView) getParent()).scrollBy(barWidth + barSpacing, 0);
    }

    /**
     * Clears the bars and the lock, and unLockScrollRange requests a new layout with the full
     * width; the parent's scroll position is not changed here.
     */
    public void reset() {
        if (amplitudes != null) {
            amplitudes.clear();
            amplitudes = null;
        }
        amplitudeCount = 0;
        lockedScrollX = 0;
        unLockScrollRange();
    }

    public void lockScrollRange() {
        lockedScrollX = ((HorizontalScrollView) getParent()).getScrollX();
        scrollLocked = true;
        requestLayout();
    }

    public void unLockScrollRange() {
        scrollLocked = false;
        requestLayout();
    }

    public int getSeekTime() {
        int scrollX = ((HorizontalScrollView) getParent()).getScrollX();
        // Returns 0 when the scroll is still at the locked position.
        if (lockedScrollX == scrollX) {
            return 0;
        }
        return (int) (scrollX * 1000 / 4 / tickSpacing * 1.0F + 0.5F);
    }

    public int getSeekTime(int scrollX) {
        return (int) (scrollX * 1000 / 4 / tickSpacing * 1.0F + 0.5F);
    }

    public void scrollEnd() {
        HorizontalScrollView parent = (HorizontalScrollView) getParent();
        int currentX = parent.getScrollX();
        // Only a position left of the locked point is corrected, with an animated scroll forward
        // to it; positions at or right of it stay.
        if (currentX < lockedScrollX) {
            parent.smoothScrollTo(lockedScrollX, 0);
        }

    }
}
