/*
 * Wraps a single IMRoom on a CommonRes; the package-private room field is null until set.
 */
package com.bravero.webser.im.api;

import com.dw.btime.dto.im.IMRoom;
import com.bravero.webser.commons.api.CommonRes;

public class IMRoomRes extends CommonRes {
    IMRoom room;

    public IMRoom getRoom() {
        return room;
    }
    public void setRoom(IMRoom room) {
        this.room = room;
    }
}
