package com.dw.btime.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The photo grid of its screen, with the base view's cells.
 */
public class AutoFixedNewActThumbView extends AutoFixedThumbBaseView {
    public AutoFixedNewActThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
