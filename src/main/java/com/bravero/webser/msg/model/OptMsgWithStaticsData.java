/*
 * Extends OptMsg with the same three counters that OptMsgStatics holds, so one object can carry a
 * message's own fields together with its click and view counts. The counters stay null until set.
 */
package com.bravero.webser.msg.model;

public class OptMsgWithStaticsData extends OptMsg {
    private Integer msgClickNum;

    private Integer viewNum;

    private Integer alertClickNum;

    public Integer getAlertClickNum() {
        return alertClickNum;
    }

    public void setAlertClickNum(Integer alertClickNum) {
        this.alertClickNum = alertClickNum;
    }

    public Integer getViewNum() {
        return viewNum;
    }

    public void setViewNum(Integer viewNum) {
        this.viewNum = viewNum;
    }

    public Integer getMsgClickNum() {
        return msgClickNum;
    }

    public void setMsgClickNum(Integer msgClickNum) {
        this.msgClickNum = msgClickNum;
    }
}
