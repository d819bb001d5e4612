package com.dw.btime.media.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A label that turns with the device so that its text stays upright.
 */
public class RotateTextView extends TextView {
    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
