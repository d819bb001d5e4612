/*
 * Serializable coupon item with ids, an owner uid, a status and an add time, plus a nested
 * MallCouponModel. All fields are read-only here.
 */
package com.dw.btime.dto.mall;

import java.util.Date;
import java.io.Serializable;

public class MallCouponItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    private Long mid;

    public Long getMid() {
        return mid;
    }

    private Long uid;

    public Long getUid() {
        return uid;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    /**
     * The getter returns the stored Date itself, so changes a caller makes to it also change this
     * item.
     */
    private Date addTime;

    public Date getAddTime() {
        return addTime;
    }

    private MallCouponModel model;

    public MallCouponModel getModel() {
        return model;
    }
}
