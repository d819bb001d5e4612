/*
 * Records one weight entry. weight, height, recordTime, wid, bid, type and actid have setters that
 * callers can use to fill them. uid, status, suggestion, createTime, updateTime, bmi, bmiRange and
 * riseRate have getters only and stay null until deserialized.
 */
package com.dw.btime.dto.pregnant;

import java.util.Date;
import java.io.Serializable;

public class PregnantWeight implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * weight and height are Integers, and this class checks no unit or range for either.
     */
    private Integer weight;

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    private Date recordTime;

    public Date getRecordTime() {
        return recordTime;
    }

    /**
     * Stores the given Date reference itself, so changing that Date afterwards changes this
     * record.
     */
    public void setRecordTime(Date recordTime) {
        this.recordTime = recordTime;
    }

    private Long wid;

    public Long getWid() {
        return wid;
    }

    public void setWid(Long wid) {
        this.wid = wid;
    }

    private Long bid;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    private Integer height;

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    private Long actid;

    public Long getActid() {
        return actid;
    }

    public void setActid(Long actid) {
        this.actid = actid;
    }

    private Long uid;

    public Long getUid() {
        return uid;
    }

    private String suggestion;

    public String getSuggestion() {
        return suggestion;
    }

    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * updateTime is a Long while createTime is a Date, so the two cannot be compared directly
     * without converting one to the other's form.
     */
    private Long updateTime;

    public Long getUpdateTime() {
        return updateTime;
    }

    /**
     * bmi is returned as stored; nothing in this class computes it from weight and height.
     */
    private Double bmi;

    public Double getBmi() {
        return bmi;
    }

    private String bmiRange;

    public String getBmiRange() {
        return bmiRange;
    }

    private Integer riseRate;

    public Integer getRiseRate() {
        return riseRate;
    }
}
