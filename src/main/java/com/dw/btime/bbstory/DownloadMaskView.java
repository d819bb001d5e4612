/*
 * Draws a translucent mask over the whole view, with a ring and a centred percentage label that
 * show download progress. The constructor reads the colours, stroke width, text size and ring
 * radius from styled attributes, and falls back to defaults given in dp or sp and converted to
 * pixels. setProgress clamps the value and asks for a redraw. onDraw then paints, in order, the
 * fill, the full track circle, the progress arc and the text, reusing one Paint for all of them.
 */
package com.dw.btime.bbstory;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dw.btime.R;

public class DownloadMaskView extends View {

    //遮盖色
    private int backgroundColor;
    //整个遮盖圆环颜色
    private int trackColor;
    //表示下载进度的圆弧颜色
    private int progressColor;
    //圆环线条宽度
    private int strokeWidth;


    //圆环半径
    private int radius;


    //文字颜色
    private int textColor;
    //文字大小单位px
    private float textSize;
    //进度百分比
    private int progress;



    /**
     * Shared by every layer in onDraw; it is reset before each layer so that stroke, style or text
     * settings from one layer never carry into the next.
     */
    private Paint paint;
    /**
     * Used first as the mask rectangle and then as the output of text measurement, so onDraw
     * allocates no Rect on each frame.
     */
    private Rect textBounds;
    private RectF arcBounds;


    public DownloadMaskView(Context context) {
        this(context,null);
    }
    public DownloadMaskView(Context context, @Nullable AttributeSet attrs){
        this(context,attrs,0);
    }
    public DownloadMaskView(Context context, @Nullable AttributeSet attrs,int defStyleAttr){
        super(context, attrs,defStyleAttr);
        // The TypedArray must be recycled after the reads, which happens once all seven attributes
        // are taken.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,R.styleable.DownloadMaskView,defStyleAttr,0);
        trackColor = typedArray.getColor(R.styleable.DownloadMaskView_dm_trackColor, Color.parseColor("#70ffffff"));
        progressColor = typedArray.getColor(R.styleable.DownloadMaskView_dm_progressColor,Color.parseColor("#f6b10b"));
        // The 3dp default is converted to pixels for the current display and truncated to an int.
        strokeWidth = typedArray.getDimensionPixelOffset(R.styleable.DownloadMaskView_dm_strokeWidth,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,3,getResources().getDisplayMetrics()));
        textColor = typedArray.getColor(R.styleable.DownloadMaskView_dm_textColor,Color.parseColor("#f6b10b"));
        // Read as whole pixels and then stored as a float for Paint.setTextSize.
        textSize = typedArray.getDimensionPixelOffset(R.styleable.DownloadMaskView_dm_textSize,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,15,getResources().getDisplayMetrics()));
        backgroundColor=typedArray.getColor(R.styleable.DownloadMaskView_dm_backgroundColor,Color.parseColor("#a0000000"));
        radius = typedArray.getDimensionPixelOffset(R.styleable.DownloadMaskView_dm_radius,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,25,getResources().getDisplayMetrics()));
        typedArray.recycle();
        paint=new Paint();
        textBounds=new Rect();
        arcBounds =new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer centre of the view, so on odd sizes it sits half a pixel left or up.
        int x =getMeasuredWidth()/2;
        int y = getMeasuredHeight()/2;

        //绘制遮盖
        paint.reset();
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        textBounds.setEmpty();
        textBounds.set(0,0,getMeasuredWidth(),getMeasuredHeight());
        canvas.drawRect(textBounds,paint);


        //绘制进度圆环背景
        paint.reset();
        paint.setColor(trackColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        arcBounds.set(x-radius,y-radius,x+radius,y+radius);
        // A start angle of -90 is the top of the circle and a sweep of 360 draws the whole track.
        canvas.drawArc(arcBounds,-90,360,false,paint);

        //绘制表示进度圆弧
        paint.reset();
        paint.setColor(progressColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        arcBounds.set(x - radius,y-radius,x+radius,y+radius);
        // Casting to float before dividing keeps values below 100 from becoming 0; for example,
        // progress 25 gives 25/100*360 = 90 degrees, a quarter arc running clockwise from the top.
        float sweepAngle = ((float) progress)/100*360;
        canvas.drawArc(arcBounds,-90,sweepAngle,false,paint);

        //绘制文字
        paint.reset();
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        String text = String.valueOf(progress)+"%";
        // Overwrites the mask rectangle with the pixel extent of the label.
        paint.getTextBounds(text,0,text.length(),textBounds);
        // The baseline sits half the text height below centre so the glyphs look vertically
        // centred; for example, a height of 200 and a text height of 30 give y = 115.
        canvas.drawText(text,(getMeasuredWidth()-textBounds.width())/2,(getMeasuredHeight()+textBounds.height())/2,paint);
    }
    //设置百分比进度值 范围 0-100
    public void setProgress(int progress){
        // Values outside 0–100 are pinned to the nearest end, so 150 becomes 100 and -5 becomes 0.
        this.progress=progress;
        if(this.progress>100)
            this.progress=100;
        else if(this.progress<0)
            this.progress=0;
        // invalidate may only be called on the UI thread, and postInvalidate schedules the same
        // redraw from any other thread.
        if(Looper.getMainLooper()==Looper.myLooper()){
            invalidate();
        }else{
            postInvalidate();
        }
    }
}
