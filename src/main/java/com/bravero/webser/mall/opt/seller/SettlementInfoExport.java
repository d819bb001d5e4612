/*
 * Serializable export row pairing a merchant name with its total amount.
 */
package com.bravero.webser.mall.opt.seller;

import java.io.Serializable;

public class SettlementInfoExport implements Serializable {
    /** 商户名称 */
    private String providerName;

    /** 总金额 */
    private Double totalMoeny;

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    /**
     * The accessor names keep the field's spelling totalMoeny, so bean-style property lookups must
     * use that name. The value is a boxed Double and is null when never set.
     */
    public Double getTotalMoeny() {
        return totalMoeny;
    }

    public void setTotalMoeny(Double totalMoeny) {
        this.totalMoeny = totalMoeny;
    }
}
