/*
 * Adds no behavior to ListView; the three constructors pass their arguments straight through, so
 * the view can be built in code or inflated from XML.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The message list of the chat screen.
 */
public class IMBTListView extends ListView {
    public IMBTListView(Context context) {
        super(context);
    }

    public IMBTListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMBTListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
