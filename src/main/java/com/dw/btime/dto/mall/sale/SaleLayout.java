/*
 * Serializable layout block made of an ordered list of SaleLayoutItem entries plus an Integer type
 * and a Long id, all read-only through getters.
 */
package com.dw.btime.dto.mall.sale;

import java.util.List;
import java.io.Serializable;

public class SaleLayout implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<SaleLayoutItem> layoutItems;

    public List<SaleLayoutItem> getLayoutItems() {
        return layoutItems;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    private Long id;

    public Long getId() {
        return id;
    }
}
