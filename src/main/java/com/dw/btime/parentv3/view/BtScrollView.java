/*
 * Scroll view that passes each new vertical scroll offset to one optional listener, after the
 * framework has handled the scroll change.
 */
package com.dw.btime.parentv3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class BtScrollView extends ScrollView {

    private OnScrollListener scrollListener;

    public BtScrollView(Context context) {
        super(context);
    }

    public BtScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BtScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new top offset t is passed on. The horizontal and old offsets are dropped, and
        // nothing is sent while no listener is set.
        if (scrollListener != null) {
            scrollListener.onScrollY(t);
        }
    }

    public void setScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public interface OnScrollListener {
        void onScrollY(int scrollY);
    }
}
