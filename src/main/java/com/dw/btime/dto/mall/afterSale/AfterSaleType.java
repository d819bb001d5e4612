/*
 * Getter-only option that pairs a name with an Integer type code, both null until populated.
 */
package com.dw.btime.dto.mall.afterSale;

import java.io.Serializable;

public class AfterSaleType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }
}
