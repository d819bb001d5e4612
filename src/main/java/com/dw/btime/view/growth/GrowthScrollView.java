package com.dw.btime.view.growth;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class GrowthScrollView extends HorizontalScrollView {
	private onScrollChangedListener l;
	/**
	 * -1 means no scroll is pending, so an offset of -1 can't be requested.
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
	 * The offset is applied on the next layout, after the child has its size. Scrolling before
	 * that would clamp against an unmeasured child.
	 */
	public void initScrollTo(int paramInt){
        pendingScrollX = paramInt;
    }
    
    @Override
    protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, 
	    int paramInt3, int paramInt4)
    {
        super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
        
        if (pendingScrollX != -1)
        {
            scrollTo(pendingScrollX, getScrollY());
            // Clearing it stops later layouts from undoing the user's scrolling.
            pendingScrollX = -1;
        }
    }

	public interface onScrollChangedListener {
		public void onScrollChanged(GrowthScrollView who, int l, int t, int oldl, int oldt);
	}
}
