/*
 * Extends ScrollView with a switch that turns off its automatic scrolling toward a child
 * rectangle, such as a focused child. While the switch is off, the delta for bringing a rectangle
 * on screen is 0, so the view stays where it is.
 */
package com.dw.btime.view.drag;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that can stop following focused children (while a thumbnail is dragged inside it).
 */
public class DragScrollView extends ScrollView {
    /**
     * The default is true, which keeps the standard ScrollView behaviour.
     */
    private boolean allGetFocus = true;

    public DragScrollView(Context context) {
        super(context);
    }

    public DragScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAllGetFocus(boolean allGetFocus) {
        this.allGetFocus = allGetFocus;
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        if (!allGetFocus) {
            return 0;
        }
        return super.computeScrollDeltaToGetChildRectOnScreen(rect);
    }
}
