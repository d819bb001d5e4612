/*
 * Holds one entry of an activity's item list: a numeric type, a string data value, the entry's own
 * itemid, the owning actid, and local. Every field is boxed and may be null.
 */
package com.dw.btime.dto.activity;

import java.io.Serializable;

public class ActivityItem implements Serializable {

    /**
     * The fixed value lets Java serialization keep reading stored instances as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private Integer type;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    private Long itemid;

    public Long getItemid() {
        return itemid;
    }

    public void setItemid(Long itemid) {
        this.itemid = itemid;
    }

    private Integer local;

    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }

    private Long actid;

    public Long getActid() {
        return actid;
    }

    public void setActid(Long actid) {
        this.actid = actid;
    }
}
