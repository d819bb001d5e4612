/*
 * Serializable record of one quick like: its type, the activity id it targets, the owner id and
 * the owner name. All fields are boxed or references and may be null.
 */
package com.dw.btime.dto.activity;

import java.io.Serializable;

public class QuickLike implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ownerName;

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    private Long actid;

    public Long getActid() {
        return actid;
    }

    public void setActid(Long actid) {
        this.actid = actid;
    }

    private Long owner;

    public Long getOwner() {
        return owner;
    }

    public void setOwner(Long owner) {
        this.owner = owner;
    }

    /**
     * Unlike the other fields, the id has only a getter, so callers cannot assign it through this
     * class.
     */
    private Long id;

    public Long getId() {
        return id;
    }
}
