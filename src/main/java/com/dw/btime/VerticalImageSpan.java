/*
 * Draws an inline image centred on the text line rather than sitting on the baseline, when the
 * image is shorter than the line; taller images use the default ImageSpan drawing.
 */
package com.dw.btime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 设置 imagespan 的局中对齐
 */
public class VerticalImageSpan extends ImageSpan {
    public VerticalImageSpan(Drawable d) {
        super(d);
    }

    public VerticalImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        if (b.getBounds().height() < (bottom - top)) {
            // 获取文字的字体度量信息
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // 计算出y的坐标值
            int transY = (y + y + fm.descent + fm.ascent) / 2 - b.getBounds().bottom / 2;
            canvas.save();
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }
    }
}
