/*
 * GridView that measures itself to the full height of all its rows, for placement inside another
 * scrolling container.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class IMGridView extends GridView{

    public IMGridView(Context context) {
        super(context);
    }

    public IMGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // expand to full height so all items are shown inside a scrolling parent
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 7 stays within the size bits of a MeasureSpec, whose top two bits
        // hold the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
