/*
 * Carries one growth record: a record time, Integer height, weight and head values, and the ids
 * bid, id, ownerid and actid. Most fields have both a getter and a setter, but id and ownerid are
 * only read here. Callers of this class therefore cannot fill them; Java deserialization, which
 * writes private fields directly, can.
 */
package com.dw.btime.dto.growth;

import java.util.Date;
import java.io.Serializable;

public class GrowthData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * getRecordTime returns the same Date instance it stores, without making a copy.
     */
    private Date recordTime;

    public Date getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(Date recordTime) {
        this.recordTime = recordTime;
    }

    private Integer height;

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    private Integer weight;

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    private Integer head;

    public Integer getHead() {
        return head;
    }

    public void setHead(Integer head) {
        this.head = head;
    }

    private Long bid;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    private Long id;

    public Long getId() {
        return id;
    }

    private Long ownerid;

    public Long getOwnerid() {
        return ownerid;
    }

    private Long actid;

    public Long getActid() {
        return actid;
    }

    public void setActid(Long actid) {
        this.actid = actid;
    }
}
