package com.dw.btime.media.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The photo/video mode labels under the shutter.
 */
public class CaptureSwitch extends LinearLayout {
    public CaptureSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
