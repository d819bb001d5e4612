package com.dw.btime.view.growth;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that reports each scroll change to one optional listener and can hold
 * an initial horizontal offset until layout has run.
 */
public class GrowthScrollView extends HorizontalScrollView {
	private onScrollChangedListener l;
	/**
	 * -1 means no deferred scroll, so a requested offset of -1 is treated the same as none.
	 */
	private int pendingScrollX = -1;
	
	public GrowthScrollView(Context context) {
		super(context);
	}

	public GrowthScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
		super.onScrollChanged(left, top, oldLeft, oldTop);
		if(l != null)
			l.onScrollChanged(this, left, top, oldLeft, oldTop);
	}
	
	public void setOnScrollChangedListener(onScrollChangedListener l) {
		this.l = l;
	}
	
	/**
	 * Stores the offset instead of scrolling now; before layout the child width is unknown and the
	 * scroll would be clamped.
	 */
	public void initScrollTo(int scrollX){
        pendingScrollX = scrollX;
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, 
	    int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        
        if (pendingScrollX != -1)
        {
            scrollTo(pendingScrollX, getScrollY());
            // Clearing the value makes the offset apply once, so later layouts keep the current
            // position.
            pendingScrollX = -1;
        }
    }

	public interface onScrollChangedListener {
		public void onScrollChanged(GrowthScrollView who, int l, int t, int oldl, int oldt);
	}
}
