/*
 * Serializable coupon for an item detail with an id, display texts that include the price as a
 * String, and a receive status. Only receiveStatus has a setter.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallItemDetailCoupon implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long couponId;

    public Long getCouponId() {
        return couponId;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String pricePrefix;

    public String getPricePrefix() {
        return pricePrefix;
    }

    /**
     * price is a String rather than a number, so it is returned as given and cannot be summed
     * without parsing it first.
     */
    private String price;

    public String getPrice() {
        return price;
    }

    private String couponTitle;

    public String getCouponTitle() {
        return couponTitle;
    }

    private String effectiveTime;

    public String getEffectiveTime() {
        return effectiveTime;
    }

    private String desc;

    public String getDesc() {
        return desc;
    }

    /**
     * Integer with a setter, so it can be changed after the rest of the coupon is filled; it is
     * null when unset.
     */
    private Integer receiveStatus;

    public Integer getReceiveStatus() {
        return receiveStatus;
    }

    public void setReceiveStatus(Integer receiveStatus) {
        this.receiveStatus = receiveStatus;
    }
}
