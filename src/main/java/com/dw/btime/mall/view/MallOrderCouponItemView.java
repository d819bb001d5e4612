/*
 * Inflates the order coupon item layout into this view and keeps its coupon_container. It reads
 * two dimension sizes from resources and stores a coupon selection callback passed to
 * setOnCouponSelectListener.
 */
package com.dw.btime.mall.view;

import com.dw.btime.dto.mall.MallCouponItem;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dw.btime.R;

public class MallOrderCouponItemView extends LinearLayout {
    private RelativeLayout container;

    private MallOrderCouponItemView.OnCouponSelectListener couponSelectListener;
    private int itemPaddingH;
    private int itemPaddingV;

    public MallOrderCouponItemView(Context context) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mInflater.inflate(R.layout.mall_order_coupon_item, this, true);
        container = (RelativeLayout)mView.findViewById(R.id.coupon_container);

        // getDimensionPixelSize returns these sizes already converted to whole pixels.
        itemPaddingH = context.getResources().getDimensionPixelSize(R.dimen.mall_order_coupon_margin);
        itemPaddingV = context.getResources().getDimensionPixelSize(R.dimen.mall_order_coupon_btn_margin);

    }

    public void setOnCouponSelectListener(MallOrderCouponItemView.OnCouponSelectListener onCouponSelectListener) {
        this.couponSelectListener = onCouponSelectListener;
    }

    /**
     * Callback receiving a coupon item and whether it is selected.
     */
    public interface OnCouponSelectListener {
        void onCoupon(MallCouponItem couponItem, boolean isSelected);
    }
}
