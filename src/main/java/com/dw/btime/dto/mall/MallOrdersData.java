/*
 * Holds a list of orders together with one shared coupon and an ad tip. Because it implements
 * Serializable, Java serialization of an instance succeeds only if the listed orders, the coupon
 * and the tip are serializable too.
 */
package com.dw.btime.dto.mall;

import com.bravero.webser.ad.api.AdTip;

import java.io.Serializable;
import java.util.ArrayList;

public class MallOrdersData implements Serializable {
    private ArrayList<MallOrder> list;
    private MallCouponData coupon;
    private AdTip adTip;

    public ArrayList<MallOrder> getList() {
        return list;
    }

    public void setList(ArrayList<MallOrder> list) {
        this.list = list;
    }

    public void setCoupon(MallCouponData coupon) {
        this.coupon = coupon;
    }

    public MallCouponData getCoupon() {
        return coupon;
    }

    public AdTip getAdTip() {
        return adTip;
    }

    public void setAdTip(AdTip adTip) {
        this.adTip = adTip;
    }
}
