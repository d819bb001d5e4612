/*
 * Award response that extends CommonRes with an award code, an Integer awardType, an Integer
 * lastCount, and a startTime and endTime. Every field is mutable and boxed, so an unset lastCount
 * is null rather than 0. Nothing checks that startTime comes before endTime. The shared status
 * fields still come from CommonRes, so the same object reports both the outcome and these values.
 */
package com.bravero.webser.event.award.bean;

import com.bravero.webser.commons.api.CommonRes;
import java.util.Date;

public class EventAwardRes extends CommonRes {
    private String awardCode;
    private Integer awardType;
    private Integer lastCount;
    private Date startTime;
    private Date endTime;

    public String getAwardCode() {
        return awardCode;
    }

    public void setAwardCode(String awardCode) {
        this.awardCode = awardCode;
    }

    public Integer getAwardType() {
        return awardType;
    }

    public void setAwardType(Integer awardType) {
        this.awardType = awardType;
    }

    public Integer getLastCount() {
        return lastCount;
    }

    public void setLastCount(Integer lastCount) {
        this.lastCount = lastCount;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
