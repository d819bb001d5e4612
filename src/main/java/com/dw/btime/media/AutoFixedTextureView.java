/*
 * Shrinks one side of its measured size so that width over height keeps the set ratio, and leaves
 * the other side as offered.
 */
package com.dw.btime.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView that measures itself to the largest size of the given aspect ratio (width over
 * height) fitting the space it gets.
 */
public class AutoFixedTextureView extends TextureView {
    private float aspectRatio;

    public AutoFixedTextureView(Context context) {
        super(context);
    }

    public AutoFixedTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float ratio) {
        // Layout is requested only on a change, because a new ratio changes the measured size.
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    public float getVideoAspectRatio() {
        return aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first, so a zero ratio or a zero size keeps the default measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (aspectRatio == 0 || width == 0 || height == 0) {
            return;
        }
        // For example, 1080 x 1920 with a ratio of 16/9: 1080 < 1920 * 1.78, so the height becomes
        // 1080 / (16/9) = 607.5, cut to 607, and the width stays 1080.
        if (width < height * aspectRatio) {
            height = (int) (width / aspectRatio);
        } else {
            width = (int) (height * aspectRatio);
        }
        setMeasuredDimension(width, height);
    }
}
