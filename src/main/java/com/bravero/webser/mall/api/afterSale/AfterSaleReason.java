/*
 * Exposes a description, a Long id and an Integer reason type through getters only; the class
 * declares no setters and no constructor taking values.
 */
package com.bravero.webser.mall.api.afterSale;

import java.io.Serializable;

public class AfterSaleReason implements Serializable {

    private static final long serialVersionUID = 1L;

    private String des;

    public String getDes() {
        return des;
    }

    private Long id;

    public Long getId() {
        return id;
    }

    private Integer reasonType;

    public Integer getReasonType() {
        return reasonType;
    }
}
