/*
 * Paints a veil that is clear inside a circle and fades to translucent white between the radius
 * and one and a half times the radius. setScreenSize sets the painted area and centres the circle;
 * setCircleCenter and setRadius move and size it afterwards. The shader is rebuilt from these
 * values on each draw. None of the setters invalidates, so the caller has to trigger the redraw.
 */
package com.dw.btime.module.baopai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The focus (tilt-shift) overlay: clear inside a circle, fading to a white veil outside it.
 * The circle starts in the middle of the screen size given.
 */
public class RadialGradientView extends View {
    private static final int VEIL = Color.argb(0x99, 0xff, 0xff, 0xff);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX;
    private float centerY;
    private float radius = 1;
    private int screenWidth;
    private int screenHeight;

    public RadialGradientView(Context context) {
        this(context, null);
    }

    public RadialGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        centerX = width / 2f;
        centerY = height / 2f;
    }

    public void setCircleCenter(float x, float y) {
        centerX = x;
        centerY = y;
    }

    public void setCircleCenter(int x, int y) {
        setCircleCenter((float) x, (float) y);
    }

    public void setRadius(float radius) {
        // At least 1, which keeps the gradient radius positive.
        this.radius = Math.max(1, radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The veil is clear from the centre out to radius/outer, which is always two thirds, then
        // fades linearly to the veil at 1.5 times the radius. For example, radius 100 stays clear
        // to 100 and is fully veiled from 150 outward, and CLAMP carries the veil beyond that.
        float outer = radius * 1.5f;
        paint.setShader(new RadialGradient(centerX, centerY, outer,
                new int[]{Color.TRANSPARENT, Color.TRANSPARENT, VEIL},
                new float[]{0f, radius / outer, 1f}, Shader.TileMode.CLAMP));
        // Uses the view's own size until setScreenSize gives a positive size.
        int w = screenWidth > 0 ? screenWidth : getWidth();
        int h = screenHeight > 0 ? screenHeight : getHeight();
        canvas.drawRect(0, 0, w, h, paint);
    }
}
