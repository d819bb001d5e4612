package com.dw.btime.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * The logistics photos of an order: thumbnails only, without an add cell.
 */
public class AutoFixedLogisticsThumbView extends AutoFixedThumbBaseView {
    public AutoFixedLogisticsThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowAdd(false);
    }

    public void updateList(ArrayList<String> files) {
        setFiles(files);
    }
}
