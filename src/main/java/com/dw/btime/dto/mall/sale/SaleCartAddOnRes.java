/*
 * Mutable response extending CommonRes that holds a Long amount and three description strings:
 * affixDes, deliveryDes and prefixDes. Each has a getter and setter that store values unchanged.
 */
package com.dw.btime.dto.mall.sale;

import com.bravero.webser.commons.api.CommonRes;

public class SaleCartAddOnRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long with no unit defined here, and null means the amount was never set.
     */
    private Long amount;

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    private String affixDes;

    public String getAffixDes() {
        return affixDes;
    }

    public void setAffixDes(String affixDes) {
        this.affixDes = affixDes;
    }

    private String deliveryDes;

    public String getDeliveryDes() {
        return deliveryDes;
    }

    public void setDeliveryDes(String deliveryDes) {
        this.deliveryDes = deliveryDes;
    }

    private String prefixDes;

    public String getPrefixDes() {
        return prefixDes;
    }

    public void setPrefixDes(String prefixDes) {
        this.prefixDes = prefixDes;
    }

}
