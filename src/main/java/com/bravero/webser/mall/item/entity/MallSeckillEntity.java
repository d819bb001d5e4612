/*
 * Holds one seckill schedule entry as a serializable bean: start and end times, a total quantity,
 * item and schedule identifiers, a type, a secid and a status. The accessors do no checks, so any
 * time window or quantity rule belongs to the code that uses these objects.
 */
package com.bravero.webser.mall.item.entity;

import java.util.Date;
import java.io.Serializable;

public class MallSeckillEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Nothing here makes seckillEnd fall after seckillStart, and both getters return the stored
     * mutable Date objects.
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

    /**
     * totalQuantity is a boxed Integer with no lower bound enforced, and it is null until set.
     */
    private Integer totalQuantity;

    public Integer getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(Integer totalQuantity) {
        this.totalQuantity = totalQuantity;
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

    /**
     * secid is an Integer while schItemId and scheduleId are Longs, so comparing or mapping
     * between them needs a widening step.
     */
    private Integer secid;

    public Integer getSecid() {
        return secid;
    }

    public void setSecid(Integer secid) {
        this.secid = secid;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    private Long scheduleId;

    public Long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }
}
