package com.dw.btime.media.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout that turns with the device so that its content stays upright.
 */
public class RotateRelativeLayout extends RelativeLayout {
    public RotateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation, boolean animation) {
        RotateHelper.rotate(this, orientation, animation);
    }
}
