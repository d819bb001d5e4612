/*
 * Bottom bar showing a price, a description line and a pay button. It finds its three child views
 * in onFinishInflate, so it must be inflated from a layout that contains those ids before any
 * setter is called. Before that, the fields are null.
 */
package com.dw.btime.mall.addon;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.util.BTViewUtils;

public class MallAddOnBottomBar extends RelativeLayout {

    private Button payButton;
    private TextView priceView;
    private TextView desView;


    public MallAddOnBottomBar(Context context) {
        this(context, null);
    }

    public MallAddOnBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MallAddOnBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        payButton = (Button) findViewById(R.id.btn_mall_addon_pay);
        priceView = (TextView) findViewById(R.id.tv_mall_addon_bar_price);
        desView = (TextView) findViewById(R.id.tv_mall_addon_bar_des);
    }

    /**
     * The long amount is formatted by MallUtils.getAdaptivePrice using this view's context.
     */
    public void setPriceText(long priceStr) {
        priceView.setText(MallUtils.getAdaptivePrice(getContext(), priceStr));
    }

    public void setPayBtnText(@StringRes int resId) {
        payButton.setText(resId);
    }

    public void setOnPayBtnClickListener(View.OnClickListener l) {
        // The caller's listener is wrapped by BTViewUtils.createInternalClickListener before it is
        // attached, not set directly.
        payButton.setOnClickListener(BTViewUtils.createInternalClickListener(l));
    }

    public void setDesText(CharSequence sequence){
        desView.setText(sequence);
    }
}
