/*
 * Wraps one IMRoomUser on a CommonRes, so a single room member can be returned as a response.
 */
package com.bravero.webser.im.api;

import com.bravero.webser.commons.api.CommonRes;

public class IMRoomUserRes extends CommonRes {
	
    private IMRoomUser roomUser;

    public IMRoomUser getRoomUser() {
        return roomUser;
    }

    public void setRoomUser(IMRoomUser roomUser) {
        this.roomUser = roomUser;
    }
	
}
