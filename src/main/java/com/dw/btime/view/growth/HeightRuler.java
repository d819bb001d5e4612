/*
 * Draws a horizontal ruler of tick marks from 0 to maxValue, labelled every 10 ticks, and converts
 * between a scroll distance and a value. setParentWidth places the tick for defaultValue at the
 * parent's center. onScrolled shifts every tick left by an absolute offset, and valueForScroll and
 * scrollForValue map that same offset to and from a value. All layout settings are static fields,
 * so init and setParentWidth on any instance change them for every instance. ruleSize reads
 * parentWidth, so setParentWidth must run first.
 */
package com.dw.btime.view.growth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dw.btime.R;

public class HeightRuler extends View{

    static float valuePerTick = 1;
    static float tickSpacing = 2;
    static float defaultValue = 30;
    /**
     * Starting value only; setParentWidth overwrites it with half the parent width minus the
     * distance from tick 0 to the defaultValue tick.
     */
    static float originOffset = 159f - defaultValue*tickSpacing/valuePerTick;
    static float shortTickHeight = 10f;
    static float mediumTickHeight = 12f;
    static float longTickHeight = 14f;
    static float maxValue = 200;
    static float textSize = 10f;

    Rect textBounds = new Rect();
    Paint paint = new Paint();
    float scrollOffset = 0;
    boolean initialized = false;
    private float parentWidth;

    public HeightRuler(Context context) {
        super(context);
        init();
    }

    public HeightRuler(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    private void init(){
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        // Dimension resources in pixels replace the static defaults here, before any
        // setParentWidth call uses tickSpacing.
        tickSpacing = getResources().getDimension(R.dimen.growth_ruler_spacex_height);
        shortTickHeight = getResources().getDimension(R.dimen.growth_ruler_heights_height);
        mediumTickHeight = getResources().getDimension(R.dimen.growth_ruler_heightm_height);
        longTickHeight =getResources().getDimension(R.dimen.growth_ruler_heightl_height);
        textSize =getResources().getDimension(R.dimen.growth_ruler_textsize_height);
        initialized = true;
    }

    @Override
    public void onDraw(Canvas canvas){
        // i counts ticks and steps by 2, so only even ticks are drawn; with valuePerTick 1, tick
        // 40 stands for value 40.
        for(int i=0; i<=maxValue; i+=2){
            // Screen x of tick i: with scrollOffset 0, tick 30 lands at 30*tickSpacing +
            // parentWidth/2 - 30*tickSpacing = parentWidth/2.
            float shift = i*tickSpacing + originOffset - scrollOffset;

            if(i%10==0){
                canvas.drawLine(shift,0,shift,longTickHeight, paint);
                String valueText = String.valueOf((int) (i * valuePerTick));
                paint.getTextBounds(valueText, 0, valueText.length(), textBounds);
                // The label is centered on the tick, and its baseline sits one and a half text
                // heights below the end of the long tick.
                canvas.drawText(valueText, shift - textBounds.width()/2, longTickHeight + textBounds.height() * 3 / 2, paint);
            }else if(i%5==0){
                canvas.drawLine(shift,0,shift,mediumTickHeight, paint);
            }else{
                canvas.drawLine(shift,0,shift,shortTickHeight, paint);
            }
        }
    }

    /**
     * dx is the total scroll distance, not a change; it replaces the old offset and forces a
     * redraw.
     */
    public void onScrolled(float dx) {
        scrollOffset = dx;
        invalidate();
    }

    public void setParentWidth(float parentWidth) {
        this.parentWidth = parentWidth;
        // Chosen so the tick for defaultValue 30 sits at parentWidth/2 when scrollOffset is 0.
        originOffset = parentWidth /2 - defaultValue*tickSpacing/valuePerTick;
    }

    public Point ruleSize() {
        Point size = new Point();
        // The last tick lies at maxValue*tickSpacing + originOffset; the extra half parent width
        // lets it scroll to the center.
        size.x = (int) (maxValue*tickSpacing + originOffset + parentWidth/2);
        size.y = 100;
        return size;
    }

    public float valueForScroll(float scrollValue) {
        // Inverse of scrollForValue: a scroll of 0 gives 30, and a scroll of 10*tickSpacing gives
        // 1*10 + 30 = 40.
        return valuePerTick * scrollValue / tickSpacing + defaultValue;
    }

    public float scrollForValue(float heightValue){
        // Scrolling by this amount brings the tick for heightValue to the parent center; 50 gives
        // 20*tickSpacing, and values below 30 give a negative scroll.
        return (heightValue - defaultValue) * tickSpacing / valuePerTick;
    }

    public float initValue() {
        return defaultValue;
    }
}
