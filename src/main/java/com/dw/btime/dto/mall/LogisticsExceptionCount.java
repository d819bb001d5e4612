/*
 * Serializable snapshot of three exception tallies, each kept twice as a new count and a total
 * count, plus an update time and a display string. Nothing here derives one field from another, so
 * whoever fills it must set each pair and the text consistently, and every Integer stays null
 * until set.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;
import java.util.Date;

public class LogisticsExceptionCount implements Serializable {

    /**
     * The three new counts pair by name with the three totals below; being Integer, each may be
     * null, and unboxing a null one throws NullPointerException.
     */
    private Integer newLogisticsExceptionOrderCount;
    private Integer newTimeoutOrderCount;
    private Integer newTakeExpressExceptionOrderCount;

    /**
     * The Date object is held as passed, so later changes to it show through this snapshot.
     */
    private Date updateTime;
    private Integer logisticsExceptionOrderCount;
    private Integer timeoutOrderCount;
    private Integer takeExpressExceptionOrderCount;
    /**
     * Free text with no link to the counts; it is not rebuilt when they change.
     */
    private String showText;

    public Integer getNewTakeExpressExceptionOrderCount() {
        return newTakeExpressExceptionOrderCount;
    }

    public void setNewTakeExpressExceptionOrderCount(Integer newTakeExpressExceptionOrderCount) {
        this.newTakeExpressExceptionOrderCount = newTakeExpressExceptionOrderCount;
    }

    public Integer getNewLogisticsExceptionOrderCount() {
        return newLogisticsExceptionOrderCount;
    }

    public void setNewLogisticsExceptionOrderCount(Integer newLogisticsExceptionOrderCount) {
        this.newLogisticsExceptionOrderCount = newLogisticsExceptionOrderCount;
    }

    public Integer getTimeoutOrderCount() {
        return timeoutOrderCount;
    }

    public void setTimeoutOrderCount(Integer timeoutOrderCount) {
        this.timeoutOrderCount = timeoutOrderCount;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public Integer getNewTimeoutOrderCount() {
        return newTimeoutOrderCount;
    }

    public void setNewTimeoutOrderCount(Integer newTimeoutOrderCount) {
        this.newTimeoutOrderCount = newTimeoutOrderCount;
    }

    public Integer getTakeExpressExceptionOrderCount() {
        return takeExpressExceptionOrderCount;
    }

    public void setTakeExpressExceptionOrderCount(Integer takeExpressExceptionOrderCount) {
        this.takeExpressExceptionOrderCount = takeExpressExceptionOrderCount;
    }

    public Integer getLogisticsExceptionOrderCount() {
        return logisticsExceptionOrderCount;
    }

    public void setLogisticsExceptionOrderCount(Integer logisticsExceptionOrderCount) {
        this.logisticsExceptionOrderCount = logisticsExceptionOrderCount;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
