/*
 * Serializable invitation holding a bid, a content string and two user ids, uidFrom and uidTo. All
 * four fields can be set, but only uidTo can be read back through this class.
 */
package com.dw.btime.dto.baby;

import java.io.Serializable;

public class BabyInvitation implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long bid;

    public void setBid(Long bid) {
        this.bid = bid;
    }

    private String content;

    public void setContent(String content) {
        this.content = content;
    }

    private Long uidFrom;

    public void setUidFrom(Long uidFrom) {
        this.uidFrom = uidFrom;
    }

    private Long uidTo;

    public Long getUidTo() {
        return uidTo;
    }

    public void setUidTo(Long uidTo) {
        this.uidTo = uidTo;
    }
}
