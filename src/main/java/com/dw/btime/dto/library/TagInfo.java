/*
 * Holds a tag's order, type and name, each readable only through a getter; an unset order or type
 * is null rather than zero.
 */
package com.dw.btime.dto.library;

import java.io.Serializable;

public class TagInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer order;

    public Integer getOrder() {
        return order;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    private String name;

    public String getName() {
        return name;
    }
}
