/*
 * Holds one settlement check outcome: an oid and a description des, plus the same columns as
 * SettlementCheckImport. Here the four amounts are Strings instead of Longs, so an amount can hold
 * any text, including text that is not a number. Each field has only a getter and a setter, with
 * no conversion or validation.
 */
package com.bravero.webser.mall.opt.finance;

import java.util.Date;

public class SettlementCheckResult {
    /**
     * oid is a boxed Long and stays null until it is set; unboxing it before then throws
     * NullPointerException.
     */
    private Long oid;
    private String des;

    private String outoutTradeNo;        // 仓内编号
    private String outSkuId;             // 货品编号
    private Integer num;                 // 成交数量
    /**
     * Copying a row from SettlementCheckImport means turning each Long amount into a String, and a
     * null Long must be handled first, because calling toString on null throws
     * NullPointerException.
     */
    private String purchase;           // 总货款
    private String postFee;            // 邮费
    private String taxation;           // 税费
    private String orderPayment;       // 订单实付
    /**
     * As in the import class, the Date is kept by reference and not copied, so later changes to
     * that Date object show up here.
     */
    private Date payTime;                // 付款时间
    /**
     * index is stored and returned unchanged and can be null.
     */
    private Integer index;

    public Long getOid() {
        return oid;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getOutoutTradeNo() {
        return this.outoutTradeNo;
    }

    public void setOutoutTradeNo(String outoutTradeNo) {
        this.outoutTradeNo = outoutTradeNo;
    }

    public String getOutSkuId() {
        return this.outSkuId;
    }

    public void setOutSkuId(String outSkuId) {
        this.outSkuId = outSkuId;
    }

    public Integer getNum() {
        return this.num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public String getPurchase() {
        return this.purchase;
    }

    public void setPurchase(String purchase) {
        this.purchase = purchase;
    }

    public String getPostFee() {
        return this.postFee;
    }

    public void setPostFee(String postFee) {
        this.postFee = postFee;
    }

    public String getTaxation() {
        return this.taxation;
    }

    public void setTaxation(String taxation) {
        this.taxation = taxation;
    }

    public String getOrderPayment() {
        return this.orderPayment;
    }

    public void setOrderPayment(String orderPayment) {
        this.orderPayment = orderPayment;
    }

    public Date getPayTime() {
        return this.payTime;
    }

    public void setPayTime(Date payTime) {
        this.payTime = payTime;
    }

    public Integer getIndex() {
        return this.index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }
}
