/*
 * Response object for one coupon's setup: the coupon settings model, a total count and the linked
 * item list, on top of CommonRes.
 */
package com.bravero.webser.mall.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class MallCouponOptModelDetailRes extends CommonRes {
    private MallCouponOptModel couponOptModel;//优惠券设置信息
    /**
     * total is set apart from couponItemOpts and is not taken from that list's size. A paged list
     * can hold fewer entries than total reports.
     */
    private Long total;//优惠券总数
    /**
     * The item list is kept as the reference passed to the setter.
     */
    private List<MallCouponItemOpt> couponItemOpts;// 优惠券关联商品信息列表

    public MallCouponOptModel getCouponOptModel() {
        return couponOptModel;
    }

    public void setCouponOptModel(MallCouponOptModel couponOptModel) {
        this.couponOptModel = couponOptModel;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public List<MallCouponItemOpt> getCouponItemOpts() {
        return couponItemOpts;
    }

    public void setCouponItemOpts(List<MallCouponItemOpt> couponItemOpts) {
        this.couponItemOpts = couponItemOpts;
    }
}
