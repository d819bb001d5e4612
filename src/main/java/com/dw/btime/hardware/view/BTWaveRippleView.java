/*
 * Draws a square view with a bitmap centred in it and, while animating, concentric rings that grow
 * outward and fade. Attributes read once at construction fix the centre radius, ring count,
 * spacing and colour. onMeasure sizes the view from those values, and onDraw reposts itself every
 * 15 ms so drawRipples can advance the shared radii array. start and stop only toggle the
 * animating flag and schedule a redraw.
 */
package com.dw.btime.hardware.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.dw.btime.R;

public class BTWaveRippleView extends View {
    // 比例
    private static final float RATIO = 0.5F;
    // 图片
    private Bitmap sourceBitmap;
    // 控件宽度
    private int viewWidth;
    // 控件高度
    private int viewHeight;
    // 半径
    private int baseRadius;
    // 画笔宽度
    private int strokeWidth;
    // 涟漪间隔
    private int rippleSpacing;
    // 颜色
    private int color;
    // 画笔
    private Paint paint;
    // 涟漪数
    private int rippleCount = 2;
    // 是否在动画
    private boolean animating;
    // 半径集合
    private int[] radii;

    public BTWaveRippleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public BTWaveRippleView(Context context) {
        this(context, null);
    }

    public BTWaveRippleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.BTWaveRippleView);
        baseRadius = attributes.getDimensionPixelSize(R.styleable.BTWaveRippleView_rv_centerRadius, 0);
        color = attributes.getColor(R.styleable.BTWaveRippleView_rv_color, ContextCompat.getColor(context, R.color.colorPrimary));
        Drawable drawable = attributes.getDrawable(R.styleable.BTWaveRippleView_rv_centerImageResource);
        // A BitmapDrawable's own bitmap is reused; any other drawable is rasterised once here.
        if (drawable instanceof BitmapDrawable) {
            sourceBitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable != null) {
            sourceBitmap = drawableToBitmap(drawable);
        }
        // With no explicit radius, half the bitmap's smaller side is used, rounded half up; a
        // minimum side of 81 gives 40.5 + 0.5, so 41.
        if (baseRadius == 0 && sourceBitmap != null) {
            baseRadius = (int) ((float) Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight()) / 2 + 0.5f);
        }
        rippleCount = attributes.getInt(R.styleable.BTWaveRippleView_rv_rippleCount, 3);
        // The array must exist before resetRadii runs below; its length is the ring count for the
        // view's lifetime.
        radii = new int[rippleCount];
        rippleSpacing = attributes.getDimensionPixelSize(R.styleable.BTWaveRippleView_rv_rippleSpacing, 16);
        animating = attributes.getBoolean(R.styleable.BTWaveRippleView_rv_animating, false);
        strokeWidth = 3;
        attributes.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        resetRadii();
    }

    /**
     * Needs a positive intrinsic width and height, since Bitmap.createBitmap rejects zero or
     * negative sizes.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();//获取drawable的宽
        int height = drawable.getIntrinsicHeight();//获取drawable的高
        // Opaque drawables need no alpha channel, so the smaller RGB_565 format is enough.
        Bitmap.Config config =
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565;//取drawable的颜色格式
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);//建立对应bitmap
        Canvas canvas = new Canvas(bitmap);//建立对应bitmap的画布
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);//把drawable内容画到画布中
        return bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This is a diameter, not a radius: with 3 rings, spacing 16 and radius 40 it is (48 + 40)
        // * 2 = 176 px.
        int maxRadius = (rippleCount * rippleSpacing + baseRadius) * 2;
        // 使用现有的解析
        viewWidth = resolveSize(maxRadius, widthMeasureSpec);
        viewHeight = resolveSize(maxRadius, heightMeasureSpec);
        // Both sides take the smaller resolved size, so the rings and centre share one centre and
        // never clip on one axis.
        viewWidth = Math.min(viewWidth, viewHeight);
        viewHeight = viewWidth;
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Rings start at or inside the centre radius; with radius 40 and spacing 16 they are 40, 24
     * and 8. None is drawn until it grows past the radius, which staggers their appearance.
     */
    private void resetRadii() {
        for (int i = 0; i < radii.length; i++) {
            radii[i] = baseRadius - i * rippleSpacing;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCenterBitmap(canvas);
        if (animating) {
            drawRipples(canvas);
            // Each frame schedules the next one, so the loop runs only while animating stays true.
            postInvalidateDelayed(15);
        }
    }

    private void drawCenterBitmap(Canvas canvas) {
        if (sourceBitmap == null) {
            return;
        }
        int startX = (viewWidth - sourceBitmap.getWidth()) / 2;
        int startY = (viewHeight - sourceBitmap.getHeight()) / 2;
        canvas.drawBitmap(sourceBitmap, startX, startY, null);
    }

    private void drawRipples(Canvas canvas) {
        int alpha = 0;
        for (int i = 0; i < radii.length; i++) {
            //涟漪是一圈同样圆心的空心圆
            paint.setStrokeWidth(strokeWidth);
            int end = viewWidth / 2;
            // Ratio is how far a ring has moved from the centre radius toward the edge; radius 40,
            // width 200 and ring 70 give 30 / 60 = 0.5. Alpha is then 255 * 0.5 * 0.5, truncated
            // to 63.
            float ratio = (radii[i] - baseRadius) * 1.0f / (end - baseRadius);
            if (ratio < 0) {
                ratio = 0;
            }
            // 半径越大越透明
            alpha = (int) (255 * (1 - ratio) * RATIO);
            // Rings more than one spacing out get a stroke 2 px thinner than the inner ones.
            if (radii[i] > baseRadius + rippleSpacing) {
                strokeWidth = (int) (getResources().getDisplayMetrics().density * 2 - 2);
            } else {
                strokeWidth = (int) getResources().getDisplayMetrics().density * 2;
            }
            paint.setStrokeWidth(strokeWidth);
            paint.setAlpha(alpha);
            int centerX = viewWidth / 2;
            int centerY = viewHeight / 2;
            if (radii[i] > baseRadius) {
                canvas.drawCircle(centerX, centerY, radii[i], paint);
            }
        }
        // 位移
        for (int i = 0; i < radii.length; i++) {
            // Each ring moves 2 px per frame. On reaching half the width it returns one spacing
            // inside the centre, so it stays hidden until it grows past the radius again.
            radii[i] += 2;
            if (radii[i] >= viewWidth / 2) {
                radii[i] = baseRadius - rippleSpacing;
            }
        }
    }

    /**
     * 开启涟漪波
     */
    public void start() {
        // The guard stops repeated calls from starting a second redraw chain.
        if (!animating) {
            animating = true;
            postInvalidateDelayed(15);
        }
    }

    /**
     * 停止涟漪波
     */
    public void stop() {
        animating = false;
        // Radii go back to their start so a later start begins from the centre; the redraw then
        // shows only the bitmap.
        resetRadii();
        postInvalidateDelayed(15);
    }
}
