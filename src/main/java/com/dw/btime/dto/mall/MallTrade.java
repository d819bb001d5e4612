/*
 * Trade record that groups MallOrder entries under a tid, with track info, uid, pay type, coupon
 * and rebate data. Only orders can be both read and replaced through its methods.
 */
package com.dw.btime.dto.mall;

import java.util.List;
import java.io.Serializable;

public class MallTrade implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long tid;

    public Long getTid() {
        return tid;
    }

    private List<MallOrder> orders;

    public List<MallOrder> getOrders() {
        return orders;
    }

    public void setOrders(List<MallOrder> orders) {
        this.orders = orders;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    /**
     * uid, payType, coupon and rebateData have setters but no getters here, so no method of this
     * class reads them back.
     */
    private Long uid;

    public void setUid(Long uid) {
        this.uid = uid;
    }

    private Integer payType;

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    private MallCouponData coupon;

    public void setCoupon(MallCouponData coupon) {
        this.coupon = coupon;
    }

    private MallFullRebateData rebateData;

    public void setRebateData(MallFullRebateData rebateData) {
        this.rebateData = rebateData;
    }
}
