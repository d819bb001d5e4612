package com.dw.btime.rncore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The native image view that React Native image managers create. */
@SuppressLint("AppCompatCustomView")
public class BTImageView extends ImageView {
    public BTImageView(Context context) {
        super(context);
    }

    public BTImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
