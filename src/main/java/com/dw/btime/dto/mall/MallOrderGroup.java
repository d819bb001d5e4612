/*
 * Bundles several MallOrder objects with group-level totals (amount, postfee, rebate, payment), a
 * payable flag with a message, and full-rebate data plus the items that qualify for it. All values
 * are stored as set, and nothing here sums the orders. The totals therefore match the orders only
 * if the code that fills the group computes them from the same list.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;
import java.util.List;

public class MallOrderGroup implements Serializable {

    //单据数据
    private List<MallOrder> orders;

    private Long amount;
    /**
     * This field is spelled postfee, while MallOrder uses postFee. The two classes therefore
     * expose differently named properties for their post fee values.
     */
    private Long postfee;
    private Long rebate;
    private Long payment;

    //是否可支付
    private Boolean payable;
    private String message;

    private MallFullRebateData rebateData;
    //符合返现的商品项
    private List<MallFullRebateItem> rebateItems;

    public List<MallOrder> getOrders() {
        return orders;
    }

    public void setOrders(List<MallOrder> orders) {
        this.orders = orders;
    }

    public Boolean getPayable() {
        return payable;
    }

    public void setPayable(Boolean payable) {
        this.payable = payable;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public MallFullRebateData getRebateData() {
        return rebateData;
    }

    public void setRebateData(MallFullRebateData rebateData) {
        this.rebateData = rebateData;
    }

    public List<MallFullRebateItem> getRebateItems() {
        return rebateItems;
    }

    public void setRebateItems(List<MallFullRebateItem> rebateItems) {
        this.rebateItems = rebateItems;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public Long getPostfee() {
        return postfee;
    }

    public void setPostfee(Long postfee) {
        this.postfee = postfee;
    }

    public Long getRebate() {
        return rebate;
    }

    public void setRebate(Long rebate) {
        this.rebate = rebate;
    }

    public Long getPayment() {
        return payment;
    }

    public void setPayment(Long payment) {
        this.payment = payment;
    }
}
