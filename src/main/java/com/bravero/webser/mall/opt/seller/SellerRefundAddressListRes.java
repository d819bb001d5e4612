/*
 * Wraps a list of return addresses in a CommonRes-based result. The getter returns the stored list
 * itself, so changes a caller makes to it show in this object.
 */
package com.bravero.webser.mall.opt.seller;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

/**
 * 退货地址列表通用返回类
 */
public class SellerRefundAddressListRes extends CommonRes {

    /**退货地址列表*/
    private List<SellerRefundAddress> addresses;

    public List<SellerRefundAddress> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<SellerRefundAddress> addresses) {
        this.addresses = addresses;
    }

}
