/*
 * Carries the room and the kicking user parsed from a system message's JSON content; the boxed
 * Longs stay null when a key is absent.
 */
package com.dw.btime.im.struct;

import java.io.Serializable;

public class IMKickData implements Serializable{
    private Long roomId;
    private Long kickOutBy;

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public Long getKickOutBy() {
        return kickOutBy;
    }

    public void setKickOutBy(Long kickOutBy) {
        this.kickOutBy = kickOutBy;
    }
}
