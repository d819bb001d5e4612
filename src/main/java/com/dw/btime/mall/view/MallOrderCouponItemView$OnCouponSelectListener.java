package com.dw.btime.mall.view;

import com.dw.btime.dto.mall.MallCouponItem;

/**
 * Receives a coupon item and whether it is now selected.
 */
public interface MallOrderCouponItemView$OnCouponSelectListener {
    void onCoupon(MallCouponItem couponItem, boolean isSelected);
}
