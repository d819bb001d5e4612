/*
 * Links a set and an item through setid and numIId, with a title, an ordering number and a status,
 * as a serializable bean whose accessors do no checks.
 */
package com.bravero.webser.mall.item.entity;

import java.io.Serializable;

public class MallOptSetItemEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * setid and numIId are boxed Longs, null until set; compare them with equals rather than ==.
     */
    private Long setid;

    public Long getSetid() {
        return setid;
    }

    public void setSetid(Long setid) {
        this.setid = setid;
    }

    private Long numIId;

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * order and status are boxed Integers; unboxing either while null throws NullPointerException.
     */
    private Integer order;

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
