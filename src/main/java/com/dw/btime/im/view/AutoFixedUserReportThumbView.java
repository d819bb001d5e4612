package com.dw.btime.im.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dw.btime.view.AutoFixedThumbBaseView;

/**
 * The evidence photos of a user report, with the base view's cells.
 */
public class AutoFixedUserReportThumbView extends AutoFixedThumbBaseView {
    public AutoFixedUserReportThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
