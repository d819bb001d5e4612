/*
 * Renders views into ARGB_8888 bitmaps and chooses text sizes. The three fit methods step the size
 * from 30 down to 1 and return the first size at which one fixed character fits. They return 10
 * only when even size 1 is too large. getFitTextSize instead maps the screen width to fixed sizes.
 */
package com.dw.btime.module.baopai.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.text.TextPaint;
import android.view.View;

import com.dw.btime.core.utils.ViewUtils;

public class BPViewUtils extends ViewUtils {
    @Nullable
    public static Bitmap getBitmapFromViewWithoutBkg(View view) {
        Bitmap b;
        try {
            b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }
        Canvas c = new Canvas(b);
        c.drawColor(Color.TRANSPARENT);
        view.draw(c);
        return b;
    }

    @Nullable
    public static Bitmap getBitmapFromView(View v) {
        if (v == null || v.getWidth() <= 0 || v.getHeight() <= 0) {
            return null;
        }
        Bitmap b = Bitmap.createBitmap(v.getWidth(),
                v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Drawable d = v.getBackground();
        if (d != null) {
            d.draw(c);
        } else {
            c.drawColor(Color.TRANSPARENT);
        }
        v.draw(c);
        return b;
    }

    /**
     * Sizes are in pixels, as passed to setTextSize. For example, if the character is too wide at
     * 30 and 29 but fits at 28, the method returns 28.
     */
    public static int getFitTextSizeByWidth(int maxWidth) {
        final int MIN = 10;
        final int MAX = 30;
        TextPaint tp = new TextPaint();
        for (int i = MAX; i > 0; i--) {
            tp.setTextSize(i);
            float w = tp.measureText("\u554a");
            if (w <= maxWidth) {
                return i;
            }
        }
        return MIN;
    }

    public static int getFitTextSizeByHeight(int maxHeight) {
        final int MIN = 10;
        final int MAX = 30;
        TextPaint tp = new TextPaint();
        for (int i = MAX; i > 0; i--) {
            tp.setTextSize(i);
            Paint.FontMetrics fm = tp.getFontMetrics();
            float h = fm.descent - fm.ascent;
            if (h <= maxHeight) {
                return i;
            }
        }
        return MIN;
    }

    /**
     * Each character gets an equal share of the width, maxWidth / textCount. For example, 200
     * across 10 characters allows 20 per character. A textCount of 0 with a positive maxWidth
     * makes the share infinite, so only the height limits the size.
     */
    public static int getFitTextSizeByHeight2(int maxWidth, int maxHeight, int textCount) {
        final int MIN = 10;
        final int MAX = 30;
        TextPaint tp = new TextPaint();
        for (int i = MAX; i > 0; i--) {
            tp.setTextSize(i);
            Paint.FontMetrics fm = tp.getFontMetrics();
            float h = fm.descent - fm.ascent;
            float w = tp.measureText("\u554a");
            if (h <= maxHeight && w <= (float) maxWidth / textCount) {
                return i;
            }
        }
        return MIN;
    }

    @Size(2)
    public static float[] getMeasuredWH(String str, int textSize) {
        TextPaint tp = new TextPaint();
        tp.setTextSize(textSize);
        float w = tp.measureText(str);
        Paint.FontMetrics fm = tp.getFontMetrics();
        float h = fm.descent - fm.ascent;
        return new float[]{w, h};
    }

    /**
     * Each band's upper bound is exclusive, so exactly 720 gives 19, 1080 gives 32 and 1440 gives
     * 38.
     */
    public static int getFitTextSize(int screenWidth) {
        int textSize = 14;
        if (screenWidth < 720) {
            textSize = 14;
        } else if (screenWidth < 1080) {
            textSize = 19;
        } else if (screenWidth < 1440) {
            textSize = 32;
        } else {
            textSize = 38;
        }
        return textSize;
    }
}
