package com.dw.btime.media.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.dw.btime.R;

/**
 * The bottom bar of the camera screen (shutter, mode labels, thumbnail, next).
 */
public class CameraBottomBar extends CameraBar {
    /** Built in code: inflates its own controls. */
    public CameraBottomBar(Context context) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.camera_bottom_bar, this, true);
    }

    public CameraBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
