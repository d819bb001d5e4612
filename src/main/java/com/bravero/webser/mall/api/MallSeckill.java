/*
 * Describes one timed sale entry: an id, a start and an end instant, a status, a total quantity, a
 * schedule id, a schedule item id and a type. The class checks nothing, so it does not enforce
 * that the end comes after the start or that the quantity is non-negative.
 */
package com.bravero.webser.mall.api;

import java.util.Date;
import java.io.Serializable;

public class MallSeckill implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer secid;

    public Integer getSecid() {
        return secid;
    }

    public void setSecid(Integer secid) {
        this.secid = secid;
    }

    /**
     * getSeckillStart returns this same Date instance rather than a copy, so a caller that mutates
     * it changes the stored start time.
     */
    private Date seckillStart;

    public Date getSeckillStart() {
        return seckillStart;
    }

    public void setSeckillStart(Date seckillStart) {
        this.seckillStart = seckillStart;
    }

    private Date seckillEnd;

    public Date getSeckillEnd() {
        return seckillEnd;
    }

    public void setSeckillEnd(Date seckillEnd) {
        this.seckillEnd = seckillEnd;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Boxed Integer that is null until set, which callers must handle before doing arithmetic with
     * it.
     */
    private Integer totalQuantity;

    public Integer getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(Integer totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    private Long scheduleId;

    public Long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    private Long schItemId;

    public Long getSchItemId() {
        return schItemId;
    }

    public void setSchItemId(Long schItemId) {
        this.schItemId = schItemId;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
