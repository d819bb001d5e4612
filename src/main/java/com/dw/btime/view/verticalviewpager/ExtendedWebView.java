/*
 * WebView that adds a check on whether its content can scroll further up or down.
 */
package com.dw.btime.view.verticalviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {
    public ExtendedWebView(Context context) {
        super(context);
    }

    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean canScrollVertical(int direction) {
        final int verticalScrollRange = computeVerticalScrollRange();
        final int verticalScrollExtent = computeVerticalScrollExtent();
        final int scrollY = computeVerticalScrollOffset();
        // Scrollable distance: a range of 2000 and an extent of 800 give 1200, and downward
        // scrolling is reported only while the offset is below 1199, so the last pixel already
        // counts as the bottom. Zero means the content fits, so neither direction scrolls.
        final int scrollRange = verticalScrollRange - verticalScrollExtent;
        if (scrollRange == 0) {
            return false;
        }
        if (direction < 0) {
            return scrollY > 0;
        } else {
            return scrollY < (scrollRange-1);
        }
    }

}
