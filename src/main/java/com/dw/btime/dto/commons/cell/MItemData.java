/*
 * One item of a type, an id and a data string; only data has a setter, so it is the one field this
 * class lets code replace after the object is filled.
 */
package com.dw.btime.dto.commons.cell;

import java.io.Serializable;

public class MItemData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer type;

    public Integer getType() {
        return type;
    }

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    private Integer id;

    public Integer getId() {
        return id;
    }
}
