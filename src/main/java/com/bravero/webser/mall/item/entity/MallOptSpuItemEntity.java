/*
 * Pairs a spuId with a numIId and records add and update times in a serializable bean whose
 * accessors pass the values through unchanged.
 */
package com.bravero.webser.mall.item.entity;

import java.util.Date;
import java.io.Serializable;

public class MallOptSpuItemEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long spuId;

    public Long getSpuId() {
        return spuId;
    }

    public void setSpuId(Long spuId) {
        this.spuId = spuId;
    }

    private Long numIId;

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    /**
     * The Dates are mutable and returned as stored, and no rule keeps updateTime at or after
     * addTime.
     */
    private Date addTime;

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    private Date updateTime;

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
