/*
 * Serializable style values for a layout item: a height and the Integer fields r, g and b, each
 * nullable and read through a getter.
 */
package com.dw.btime.dto.mall.sale;

import java.io.Serializable;

public class SaleLayoutItemStyle implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No range or null check is made here, so callers must handle a missing height themselves.
     */
    private Integer height;

    public Integer getHeight() {
        return height;
    }

    private Integer r;

    public Integer getR() {
        return r;
    }

    private Integer g;

    public Integer getG() {
        return g;
    }

    private Integer b;

    public Integer getB() {
        return b;
    }
}
