/*
 * Holds four money figures of one order as boxed Long values: the order price, the real price and
 * two discount amounts. It only stores them and never computes or checks how they relate.
 */
package com.bravero.webser.parenting.opt;

import java.io.Serializable;

/**
 * 订单对象
 */
public class OrderInfoBean implements Serializable{
    /**
     * Fixed serialization id. Changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 5806329874632744088L;
    //订单金额
    private Long orderPrice;
    //实际金额
    private Long realPrice;
    //代金券优惠金额
    private Long couponPrice;
    //满减优惠金额
    private Long fulSubPrice;

    public Long getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(Long orderPrice) {
        this.orderPrice = orderPrice;
    }

    public Long getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(Long realPrice) {
        this.realPrice = realPrice;
    }

    public Long getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(Long couponPrice) {
        this.couponPrice = couponPrice;
    }

    public Long getFulSubPrice() {
        return fulSubPrice;
    }

    public void setFulSubPrice(Long fulSubPrice) {
        this.fulSubPrice = fulSubPrice;
    }
}
