/*
 * Holds one imported settlement row: a trade number, a SKU, a quantity, four amounts stored as
 * Long, a payment time and an index. SettlementCheckResult has the same column names, holds the
 * amounts as String, and adds oid and des.
 */
package com.bravero.webser.mall.opt.finance;

import java.util.Date;

public class SettlementCheckImport {
    private String outoutTradeNo;        // 仓内编号
    private String outSkuId;             // 货品编号
    /**
     * Every column uses a wrapper type, so each can be null; callers must check num and the Long
     * amounts before unboxing, because unboxing null throws NullPointerException.
     */
    private Integer num;                 // 成交数量
    /**
     * The amounts are whole numbers of type Long with no unit or scale fixed in this class; any
     * code that converts them has to agree on one.
     */
    private Long purchase;           // 总货款
    private Long postFee;            // 邮费
    private Long taxation;           // 税费
    private Long orderPayment;       // 订单实付
    /**
     * The Date is stored and returned as the same reference without a copy, so a change through
     * the setter's argument or the getter's result also changes this row.
     */
    private Date payTime;                // 付款时间
    /**
     * index is stored and returned unchanged; nothing in this class sets or reads it.
     */
    private Integer index;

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

    public Long getPurchase() {
        return this.purchase;
    }

    public void setPurchase(Long purchase) {
        this.purchase = purchase;
    }

    public Long getPostFee() {
        return this.postFee;
    }

    public void setPostFee(Long postFee) {
        this.postFee = postFee;
    }

    public Long getTaxation() {
        return this.taxation;
    }

    public void setTaxation(Long taxation) {
        this.taxation = taxation;
    }

    public Long getOrderPayment() {
        return this.orderPayment;
    }

    public void setOrderPayment(Long orderPayment) {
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
