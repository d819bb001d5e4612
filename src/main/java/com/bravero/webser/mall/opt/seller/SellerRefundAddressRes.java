/*
 * Wraps one return address in a CommonRes-based result. refundAddress is null until
 * setRefundAddress runs.
 */
package com.bravero.webser.mall.opt.seller;

import com.bravero.webser.commons.api.CommonRes;

/**
 * 退货地址单条通用类
 */
public class SellerRefundAddressRes extends CommonRes {

    /**退货地址信息*/
    private SellerRefundAddress refundAddress;

    public SellerRefundAddress getRefundAddress() {
        return refundAddress;
    }

    public void setRefundAddress(SellerRefundAddress refundAddress) {
        this.refundAddress = refundAddress;
    }

}
