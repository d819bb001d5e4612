package com.dw.btime.mall.view;

/**
 * Callback given an order id and a coupon id.
 */
public interface MallOrderDetailItemView$OnCouponClickListener {
    void onCouponClick(long orderId, long couponId);
}
