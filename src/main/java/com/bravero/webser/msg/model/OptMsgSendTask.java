/*
 * Pairs an operation message ID with the user IDs it goes to. The two-argument constructor fills
 * both at once, while the no-argument one leaves both null, for setter-based or deserializing
 * creation.
 */
package com.bravero.webser.msg.model;

import java.io.Serializable;
import java.util.List;

public class OptMsgSendTask implements Serializable {
    private Long optMsgId;

    private List<Long> uidList;

    public OptMsgSendTask (){}

    public OptMsgSendTask (Long optMsgId, List<Long> uidList){
        this.optMsgId = optMsgId;
        this.uidList = uidList;
    }

    public Long getOptMsgId() {
        return optMsgId;
    }

    public void setOptMsgId(Long optMsgId) {
        this.optMsgId = optMsgId;
    }

    public List<Long> getUidList() {
        return uidList;
    }

    public void setUidList(List<Long> uidList) {
        this.uidList = uidList;
    }
}
