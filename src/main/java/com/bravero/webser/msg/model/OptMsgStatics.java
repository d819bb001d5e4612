/*
 * Carries three counters for one operation message, keyed by optMsgId: message clicks, views and
 * alert clicks. The counters are Integer, so a missing count is null, not 0, and callers summing
 * or displaying them must treat null separately.
 */
package com.bravero.webser.msg.model;

import java.io.Serializable;

public class OptMsgStatics implements Serializable {
    private Long optMsgId;

    private Integer msgClickNum;

    private Integer viewNum;

    private Integer alertClickNum;

    public Long getOptMsgId() {
        return optMsgId;
    }

    public void setOptMsgId(Long optMsgId) {
        this.optMsgId = optMsgId;
    }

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
