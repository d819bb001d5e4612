/*
 * Mutable part of a homework submission: a type code, a local value, a data string and its itemid.
 * hid is writable but not readable through this class.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class HomeWorkSubmitDataItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer type;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    private Integer local;

    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * itemid has only a getter, so it is filled inside the class or by reflection and cannot be
     * assigned by other Java code.
     */
    private Long itemid;

    public Long getItemid() {
        return itemid;
    }

    private Long hid;

    public void setHid(Long hid) {
        this.hid = hid;
    }
}
