/*
 * Shows an add-on tip with a title and a description taken from a SaleCartBarTip. Its child views
 * are looked up in onFinishInflate, so it is meant to be inflated from XML.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.dto.mall.sale.SaleCartBarTip;
import com.dw.btime.view.MonitorTextView;

public class MallOrderAddOnItemView extends RelativeLayout {

    private MonitorTextView titleView;
    private MonitorTextView desView;

    /**
     * The shorter constructors chain to the three-argument one, which only calls the superclass.
     */
    public MallOrderAddOnItemView(Context context) {
        this(context, null);
    }

    public MallOrderAddOnItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MallOrderAddOnItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The text views are bound only here; if the view is created in code without inflation they
     * stay null and setInfo would throw.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.tv_order_addon_title);
        desView = findViewById(R.id.tv_order_addon_des);
    }

    /**
     * A null tip leaves the previously shown title and description in place.
     */
    public void setInfo(SaleCartBarTip barTip) {
        if (barTip != null) {
            titleView.setText(barTip.getTitle());
            desView.setText(barTip.getDes());
        }
    }
}
