/*
 * Serializable buyer record linking an id to numIId, uid, count, createTime, oid, propSet and mid.
 * Each field has a plain getter and setter with no checks, so zero, negative or null values are
 * stored unchanged. Boxed fields stay null until set.
 */
package com.bravero.webser.mall.api;

import java.util.Date;
import java.io.Serializable;

public class MallItemBuyerRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    private Long numIId;

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    private Long uid;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    /**
     * count is a boxed Integer; nothing here rejects zero or negative values, and unboxing null
     * throws.
     */
    private Integer count;

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    /**
     * Stored by reference, so a caller changing the Date afterwards also changes this record.
     */
    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    private Long oid;

    public Long getOid() {
        return oid;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }

    /**
     * propSet is an opaque string that this class never parses.
     */
    private String propSet;

    public String getPropSet() {
        return propSet;
    }

    public void setPropSet(String propSet) {
        this.propSet = propSet;
    }

    private Long mid;

    public Long getMid() {
        return mid;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }
}
