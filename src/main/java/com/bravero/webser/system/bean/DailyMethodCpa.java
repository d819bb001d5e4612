/*
 * Holds one record of per-method figures as a Serializable bean, with every number boxed as
 * Integer or Float and stored without checks or computation. CPAStatis.init unboxes
 * userCountDivDevice, and for a record that passes that filter also device, babyCountDivDevice,
 * cost and discount, so a null in any of these makes that call throw NullPointerException. With no
 * explicit serialVersionUID, the JVM derives one from the class structure.
 */
package com.bravero.webser.system.bean;

import java.io.Serializable;
import java.util.Date;

public class DailyMethodCpa implements Serializable {
    private Integer id;
    private Date recordDate;
    private String method;
    private Integer clickCount;
    private Float ctr;
    private Float cost;
    private Float orgCpa;
    /**
     * CPAStatis.init adds this to paidDevice and multiplies it by babyCountDivDevice to add to
     * paidBaby.
     */
    private Integer device;
    /**
     * Multiplies cost in CPAStatis.init to build costWithDis, which feeds its cpa and cpb; a value
     * of 1 leaves the cost unchanged there.
     */
    private Float discount;
    /**
     * Stored as given; CPAStatis computes its own cpa and cpb from the summed fields rather than
     * reading these.
     */
    private Float cpa;
    private Float cpb;
    /**
     * CPAStatis.init skips the whole record when this is zero or negative, which drops its device
     * and cost from every total.
     */
    private Float userCountDivDevice;
    private Float babyCountDivDevice;
    private Float babyCountDivUser;
    private Integer channel;
    private Float relative;
    
    public Integer getChannel() {
        return channel;
    }
    public void setChannel(Integer channel) {
        this.channel = channel;
    }
    public Float getRelative() {
        return relative;
    }
    public void setRelative(Float relative) {
        this.relative = relative;
    }
    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }
    public Date getRecordDate() {
        return recordDate;
    }
    public void setRecordDate(Date recordDate) {
        this.recordDate = recordDate;
    }
    public void setMethod(String method) {
        this.method = method;
    }
    public String getMethod() {
        return method;
    }
    public void setClickCount(Integer clickCount) {
        this.clickCount = clickCount;
    }
    public Integer getClickCount() {
        return clickCount;
    }
    public void setCtr(Float ctr) {
        this.ctr = ctr;
    }
    public Float getCtr() {
        return ctr;
    }
    public void setCost(Float cost) {
        this.cost = cost;
    }
    public Float getCost() {
        return cost;
    }
    public void setDiscount(Float discount) {
        this.discount = discount;
    }
    public Float getDiscount() {
        return discount;
    }
    public void setDevice(Integer device) {
        this.device = device;
    }
    public Integer getDevice() {
        return device;
    }
    public void setOrgCpa(Float orgCpa) {
        this.orgCpa = orgCpa;
    }
    public Float getOrgCpa() {
        return orgCpa;
    }
    public void setCpa(Float cpa) {
        this.cpa = cpa;
    }
    public Float getCpa() {
        return cpa;
    }
    public void setCpb(Float cpb) {
        this.cpb = cpb;
    }
    public Float getCpb() {
        return cpb;
    }
    public void setUserCountDivDevice(Float userCountDivDevice) {
        this.userCountDivDevice = userCountDivDevice;
    }
    public Float getUserCountDivDevice() {
        return userCountDivDevice;
    }
    public void setBabyCountDivDevice(Float babyCountDivDevice) {
        this.babyCountDivDevice = babyCountDivDevice;
    }
    public Float getBabyCountDivDevice() {
        return babyCountDivDevice;
    }
    public void setBabyCountDivUser(Float babyCountDivUser) {
        this.babyCountDivUser = babyCountDivUser;
    }
    public Float getBabyCountDivUser() {
        return babyCountDivUser;
    }  
}
