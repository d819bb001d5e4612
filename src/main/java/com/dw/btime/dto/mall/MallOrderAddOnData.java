/*
 * Groups an id, a pay type, a GoodsAddReqDTO, an add-on order id, a list of order ids and a coupon
 * behind plain accessors. Unlike the other order types shown, it neither extends BaseObject nor
 * implements Serializable.
 */
package com.dw.btime.dto.mall;

import java.util.List;

public class MallOrderAddOnData {

    private Long id;

    /**
     * This field is a primitive int, so it defaults to 0 and can never be null. That sets it apart
     * from the boxed fields around it.
     */
    private int payType;

    private GoodsAddReqDTO goods;

    private Long addOnOid;

    private List<Long> oidList;

    private MallCouponData coupon;

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public GoodsAddReqDTO getGoods() {
        return goods;
    }

    public void setGoods(GoodsAddReqDTO goods) {
        this.goods = goods;
    }

    public Long getAddOnOid() {
        return addOnOid;
    }

    public void setAddOnOid(Long addOnOid) {
        this.addOnOid = addOnOid;
    }

    public List<Long> getOidList() {
        return oidList;
    }

    public void setOidList(List<Long> oidList) {
        this.oidList = oidList;
    }

    public MallCouponData getCoupon() {
        return coupon;
    }

    public void setCoupon(MallCouponData coupon) {
        this.coupon = coupon;
    }
}
