/*
 * ScrollView that caps its height at a maxHeight read from XML attributes and otherwise measures
 * like a normal ScrollView.
 */
package com.dw.btime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.dw.btime.R;

//此ScrollView的作用主要用于控制滚动范围
public class CustomScrollView extends ScrollView {

    private int maxHeight = 0;

    public CustomScrollView(Context context) {
        this(context, null);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomScrollView);
        // The first attribute of the CustomScrollView styleable is read as a pixel size, and the
        // default of 0 means no cap.
        maxHeight = a.getDimensionPixelOffset(0, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The first pass measures normally, and a second pass forces exactly maxHeight only if
        // content came out taller and maxHeight is above the minimum height. With maxHeight 300,
        // content measuring 500 ends at 300, and content measuring 200 stays at 200.
        if (maxHeight > 0 && maxHeight > getMinimumHeight() && maxHeight < getMeasuredHeight()) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
