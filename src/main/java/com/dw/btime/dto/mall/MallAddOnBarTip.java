/*
 * Serializable tip holding an amount and three descriptive strings. Only amount can be set through
 * this class.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallAddOnBarTip implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so it is null when unset; unboxing it for arithmetic would then throw
     * NullPointerException.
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

    private String deliveryDes;

    public String getDeliveryDes() {
        return deliveryDes;
    }

    private String prefixDes;

    public String getPrefixDes() {
        return prefixDes;
    }
}
