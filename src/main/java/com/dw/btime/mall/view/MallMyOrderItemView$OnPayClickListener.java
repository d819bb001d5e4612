package com.dw.btime.mall.view;

/**
 * pos is the position last passed to setInfo.
 */
public interface MallMyOrderItemView$OnPayClickListener {
    void onPay(int pos);
    void onConfirm(int pos);
}
