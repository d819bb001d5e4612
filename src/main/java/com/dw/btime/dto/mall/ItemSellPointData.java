/*
 * Serializable sell point entry with a Long id, an Integer order and the pointData text. All three
 * are read-only here and null when absent.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class ItemSellPointData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    private Integer order;

    public Integer getOrder() {
        return order;
    }

    private String pointData;

    public String getPointData() {
        return pointData;
    }
}
