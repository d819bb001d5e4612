/*
 * Linear layout that looks up its tv_country child after inflation and keeps it in countryView;
 * nothing in this class writes to that view.
 */
package com.dw.btime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dw.btime.R;

public class IntelCodeCharView extends LinearLayout {

    private MonitorTextView countryView;
    public IntelCodeCharView(Context context) {
        super(context);
    }

    public IntelCodeCharView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntelCodeCharView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the children are inflated, so the lookup finds the layout's child.
        countryView = findViewById(R.id.tv_country);
    }
}
