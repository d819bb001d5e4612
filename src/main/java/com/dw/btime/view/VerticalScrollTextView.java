/*
 * Draws one string of a list at a time, horizontally centered, and cycles through the list by
 * moving the baseline up two pixels per frame. onDraw is both renderer and animation loop: it
 * invalidates itself while scrolling is enabled, pauses for scrollIntervalMs when a string reaches
 * the vertical center, and resumeScrollRunnable turns scrolling back on. Once a string has left
 * through the top, the baseline jumps below the view and the next string, wrapping to the first,
 * rises into place. setTextList and setSingleText reset the index and position and request a new
 * layout.
 */
package com.dw.btime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.dw.btime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 垂直方向滚动显示文字
 */
public class VerticalScrollTextView extends TextView {
    // 两次延迟滚动时间的间隔
    private int scrollIntervalMs = 3000;
    // 画笔
    private Paint textPaint;
    // 边框画笔
    private Paint boundsPaint;
    // 当前绘制文字的y坐标
    private float offsetY;
    // 要显示的字符串集合
    private List<String> textList;
    // 当前显示的字符串
    private String currentText;
    // 当前显示字符串在集合中的索引
    private int currentIndex;
    // View的宽度
    private int measuredWidth;
    // View的高度
    private int measuredHeight;
    // textList中任一字符串的矩形边框
    private Rect textBounds;
    // 当前字符串的矩形边框
    private Rect currentBounds;
    /**
     * Read in pixels by getDimension; the default of 14 is used as raw pixels, with no scaling.
     */
    private float textSize;
    /**
     * False until the first draw after new text; that draw places the baseline at the centered
     * position.
     */
    private boolean initialized = false;
    private boolean scrollEnabled = true;
    /**
     * Limits pausing to once per string. It is cleared when a pause is posted and set again when
     * the next string enters from below.
     */
    private boolean canScheduleDelay = true;
    private int textColor;

    public VerticalScrollTextView(Context context) {
        this(context,null);
    }

    public VerticalScrollTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VerticalScrollTextView);
        textSize = array.getDimension(1, 14);
        textColor = array.getColor(0, Color.BLACK);
        array.recycle();
        initPaints();
    }

    private void initPaints() {
        offsetY = 0;
        textList = new ArrayList<>();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);

        boundsPaint = new Paint();

        textBounds = new Rect();
        currentBounds = new Rect();
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = measureHeight(heightMeasureSpec);
        int w = measureWidth(widthMeasureSpec);
        setMeasuredDimension(w, h);
    }

    private int measureWidth(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // For wrap-content or unconstrained specs the width is the widest string's text bounds,
        // with no cap from size, and a null list gives 0. measuredWidth serves as scratch inside
        // the loop and ends holding the result.
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {
            int maxW = 0;
            if (null != textList) {
                for (String text : textList) {
                    textPaint.getTextBounds(text, 0, text.length(), textBounds);
                    measuredWidth = textBounds.width();
                    if (measuredWidth > maxW) {
                        maxW = measuredWidth;
                    }
                }
                result = maxW;
            } else {
                result = 0;
            }
        } else if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = size;
        }
        measuredWidth = result;
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float fontHeight = Math.abs(fm.bottom - fm.top);
            // One line of font height, top to bottom, plus 10 pixels.
            result = (int) fontHeight + 10;
        } else if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = size;
        }
        measuredHeight = result;
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null == textList || textList.isEmpty()) {
            return;
        }
        currentText = textList.get(currentIndex);
        boundsPaint.getTextBounds(currentText, 0, currentText.length(), currentBounds);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        //文本中心位置居中显示的起始坐标(y轴不变,x轴左右居中)
        float startY = getMeasuredHeight() / 2 + ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
        if (!initialized) {
            offsetY = startY;
            initialized = true;
        }
        //(当前字符串包含TextView控件顶端无任何显示时,此时绘制起始y轴坐标)
        if (offsetY <= 0 - (currentBounds.bottom - currentBounds.top)) {
            //将字符串重置为底部外围不显示的位置（主要为滚动字符串做铺垫）
            offsetY = getMeasuredHeight() + startY;
            //让下一个字符串滚动显示出来
            currentIndex++;
            // Re-arms the center pause for the incoming string. currentText was already read this
            // frame, so the old string is drawn once more at the off-screen position, and the new
            // index takes effect next frame.
            canScheduleDelay = true;
            //循环显示
            if (currentIndex == textList.size()) {
                currentIndex = 0;
            }
        }
        canvas.drawText(currentText, 0, currentText.length(), getMeasuredWidth() / 2, offsetY, textPaint);
        //滚动到居中位置时暂停一段时间
        if (offsetY <= startY && scrollEnabled && canScheduleDelay) {
            scrollEnabled = false;
            canScheduleDelay = false;
            // The pause stops both the 2-pixel step and the invalidate loop until
            // resumeScrollRunnable runs. The first draw hits this at once because offsetY starts
            // at startY, so the first string also rests for the full interval.
            postDelayed(resumeScrollRunnable, scrollIntervalMs);
        }
        //每次移动两个像素
        if (scrollEnabled && textList.size() > 1) {
            offsetY -= 2;
        }
        if (scrollEnabled && textList != null && textList.size() > 1) {
            invalidate();
        }
    }

    public void setTextList(List<String> list) {
        // Drops any pending resume, so a pause from the old list cannot restart scrolling early.
        removeCallbacks(resumeScrollRunnable);
        if (textList == null) {
            textList = new ArrayList<>();
        } else {
            textList.clear();
        }
        if (list != null) {
            textList.addAll(list);
        }
        initialized = false;
        currentIndex = 0;
        canScheduleDelay = true;
        // Only lists of two or more items animate. With a null, empty or one-item list, onDraw
        // draws once and stops.
        scrollEnabled = list != null && list.size() > 1;
        // New strings can change the wrap-content width, so layout is redone. Because initialized
        // was reset, the next draw centers the text again.
        requestLayout();
    }

    public void setSingleText(String text) {
        if (textList == null) {
            textList = new ArrayList<>();
        } else {
            textList.clear();
        }
        textList.add(text);
        initialized = false;
        currentIndex = 0;
        // Scrolling stays off, so no pause is posted and the string sits centered. Pending
        // callbacks and canScheduleDelay are left as they are.
        scrollEnabled = false;
        requestLayout();
    }

    /**
     * Posted by onDraw when a pause starts. It re-enables scrolling and invalidates to restart the
     * frame loop.
     */
    Runnable resumeScrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrollEnabled = true;
            invalidate();
        }
    };

}
