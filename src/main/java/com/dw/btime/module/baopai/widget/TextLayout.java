package com.dw.btime.module.baopai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** One template window of text and images, keyed by the window's index. */
public class TextLayout extends RelativeLayout {
    private int index;

    public TextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
