/*
 * Flat row for exporting after-sale applications, holding order, goods, shop, timing, amount,
 * type, status and return details. Each field is set through its setter and read back unchanged;
 * no field is derived from another.
 */
package com.bravero.webser.mall.opt.afterSale;

import java.util.Date;

public class AfterSaleApplyDataExport {

    private Long oid; // 订单号

    private String goodTitle; // 商品标题

    private String sellerName; // 店铺名称

    /**
     * The setter keeps the caller's Date reference, so later changes to that Date show up in the
     * export row.
     */
    private Date addTime; // 申请时间

    /**
     * Primitive float, so an unset amount reads as 0.0 instead of null and cannot be told apart
     * from a real zero; float also holds only about seven significant digits.
     */
    private float refundAmount; // 退款金额

    /**
     * Type and status are plain Strings; this class stores whatever text is set and does no
     * mapping from codes.
     */
    private String afterSaleType;// 售后类型

    private String afterSaleStatus;// 售后进度

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    public float getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(float refundAmount) {
        this.refundAmount = refundAmount;
    }

    public String getAfterSaleStatus() {
        return afterSaleStatus;
    }

    public void setAfterSaleStatus(String afterSaleStatus) {
        this.afterSaleStatus = afterSaleStatus;
    }

    public String getAfterSaleType() {
        return afterSaleType;
    }

    public void setAfterSaleType(String afterSaleType) {
        this.afterSaleType = afterSaleType;
    }

    /**
     * Declared after the first accessors but otherwise like the fields above; a boxed Integer, so
     * an unset count is null.
     */
    private Integer returnGoodsNum; // 退货数量

    private String goodsReasonDes; // 退货理由描述

    private String returnGoodsDes;// 退货说明

    private String realReason;// 商家全勾选

    public Long getOid() {
        return oid;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }

    public String getGoodTitle() {
        return goodTitle;
    }

    public void setGoodTitle(String goodTitle) {
        this.goodTitle = goodTitle;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public Integer getReturnGoodsNum() {
        return returnGoodsNum;
    }

    public void setReturnGoodsNum(Integer returnGoodsNum) {
        this.returnGoodsNum = returnGoodsNum;
    }

    public String getGoodsReasonDes() {
        return goodsReasonDes;
    }

    public void setGoodsReasonDes(String goodsReasonDes) {
        this.goodsReasonDes = goodsReasonDes;
    }

    public String getReturnGoodsDes() {
        return returnGoodsDes;
    }

    public void setReturnGoodsDes(String returnGoodsDes) {
        this.returnGoodsDes = returnGoodsDes;
    }

    public String getRealReason() {
        return realReason;
    }

    public void setRealReason(String realReason) {
        this.realReason = realReason;
    }

}
