/*
 * Extends SaleSellerApply with a description string and an order number, and keeps everything it
 * inherits.
 */
package com.bravero.webser.mall.opt.sale;

public class SaleSellerApplyOpt extends SaleSellerApply {

    private String des;

    private Integer order;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
}
