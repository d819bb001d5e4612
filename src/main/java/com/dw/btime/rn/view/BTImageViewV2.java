/*
 * An ImageView subclass used as the native view of BTRNImageView; every constructor calls init,
 * which does nothing, and setScaleType only delegates to ImageView.
 */
package com.dw.btime.rn.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class BTImageViewV2 extends ImageView {

    public BTImageViewV2(Context context) {
        super(context);
        init();
    }

    public BTImageViewV2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BTImageViewV2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
    }

    /**
     * Called by all three constructors, so setup that every instance needs belongs here.
     */
    public void init(){

    }
}
