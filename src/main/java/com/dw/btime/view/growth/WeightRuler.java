/*
 * Draws the same kind of scrolling tick ruler as HeightRuler, with a tenth of a unit per tick, a
 * default of 2 and ticks 0 to 1000. The value under the parent's center follows from the absolute
 * scroll offset passed to onScrolled, and valueForScroll and scrollForValue convert between the
 * two. The static tick sizes, spacing and originOffset are written by init and setParentWidth on
 * any instance and shared by all instances. ruleSize depends on setParentWidth having set
 * parentWidth.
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

public class WeightRuler extends View{

    static float valuePerTick = 0.1f;
    static float tickSpacing = 2;
    static float defaultValue = 2;
    /**
     * Replaced in setParentWidth once the parent width is known.
     */
    static float originOffset = 159f - defaultValue*tickSpacing/valuePerTick;
    static float shortTickHeight = 10f;
    static float mediumTickHeight = 12f;
    static float longTickHeight = 14f;
    static float maxValue = 1000;
    static float textSize = 10f;

    Rect textBounds = new Rect();
    Paint paint = new Paint();
    float scrollOffset = 0;
    boolean initialized = false;
    private float parentWidth;

    public WeightRuler(Context context) {
        super(context);
        init();
    }

    public WeightRuler(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    private void init(){
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        // Pixel dimensions from resources override the static defaults for every instance.
        tickSpacing = getResources().getDimension(R.dimen.growth_ruler_spacex_weight);
        shortTickHeight = getResources().getDimension(R.dimen.growth_ruler_heights_weight);
        mediumTickHeight = getResources().getDimension(R.dimen.growth_ruler_heightm_weight);
        longTickHeight =getResources().getDimension(R.dimen.growth_ruler_heightl_weight);
        textSize =getResources().getDimension(R.dimen.growth_ruler_textsize_weight);
        initialized = true;
    }

    @Override
    public void onDraw(Canvas canvas){
        // Ticks run 0 to 1000; at 0.1 per tick, tick 1000 stands for 100.
        for(int i=0; i<=maxValue; i+=2){
            // defaultValue 2 is tick 20, so with scrollOffset 0 its x is 20*tickSpacing +
            // parentWidth/2 - 20*tickSpacing = parentWidth/2.
            float shift = i* tickSpacing + originOffset - scrollOffset;

            if(i%10==0){
                canvas.drawLine(shift,0,shift,longTickHeight, paint);
                // Labels fall every 10 ticks, so i*0.1 gives whole values: tick 30 prints "3".
                String valueText = String.valueOf((int)(i*valuePerTick));
                paint.getTextBounds(valueText, 0, valueText.length(), textBounds);
                canvas.drawText(valueText, shift - textBounds.width()/2, longTickHeight + textBounds.height() * 3 / 2, paint);
            }else if(i%5==0){
                canvas.drawLine(shift,0,shift,mediumTickHeight, paint);
            }else{
                canvas.drawLine(shift,0,shift,shortTickHeight, paint);
            }
        }
    }

    /**
     * Takes the absolute scroll distance rather than a delta, then redraws.
     */
    public void onScrolled(float dx) {
        scrollOffset = dx;
        invalidate();
    }

    public void setParentWidth(float parentWidth) {
        this.parentWidth = parentWidth;
        // 2 / 0.1 = 20 ticks of spacing are subtracted, so tick 20 ends up centered.
        originOffset = parentWidth /2 - defaultValue*tickSpacing/valuePerTick;
    }

    public Point ruleSize() {
        Point size = new Point();
        // The width counts maxValue tick spacings, plus half the parent width after them.
        size.x = (int) (maxValue*tickSpacing + originOffset + parentWidth/2);
        // Height is fixed at 100 whatever the tick and text dimensions are.
        size.y = 100;
        return size;
    }

    public float valueForScroll(float scrollValue) {
        // A scroll of 15*tickSpacing gives 0.1*15 + 2 = 3.5.
        return valuePerTick * scrollValue / tickSpacing + defaultValue;
    }

    public float scrollForValue(float weightValue){
        // 3.5 gives 1.5*tickSpacing/0.1 = 15*tickSpacing, the inverse of valueForScroll.
        return (weightValue - defaultValue) * tickSpacing / valuePerTick;
    }

    public float initValue() {
        return defaultValue;
    }
}
