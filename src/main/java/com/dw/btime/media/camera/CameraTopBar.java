package com.dw.btime.media.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.dw.btime.R;

/**
 * The top bar of the camera screen (close, flash, switch camera).
 */
public class CameraTopBar extends CameraBar {
    /** Built in code: inflates its own controls. */
    public CameraTopBar(Context context) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.camera_top_bar, this, true);
    }

    public CameraTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Space kept above the controls, e.g. for a notch. */
    public void setTopSpace(int space) {
        setPadding(getPaddingLeft(), space, getPaddingRight(), getPaddingBottom());
    }
}
