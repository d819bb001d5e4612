/*
 * One sub tab with a numeric type, a name and a selected flag; the flag is a Boolean wrapper and
 * may be null.
 */
package com.dw.btime.dto.commons;

import java.io.Serializable;

public class SubTabInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer type;

    public Integer getType() {
        return type;
    }

    private Boolean selected;

    public Boolean getSelected() {
        return selected;
    }

    private String name;

    public String getName() {
        return name;
    }
}
