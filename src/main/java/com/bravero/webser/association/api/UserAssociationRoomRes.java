/*
 * Response carrying an IMRoom and a Boolean joined flag on top of CommonRes; being boxed, joined
 * may be null as well as true or false.
 */
package com.bravero.webser.association.api;

import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.im.IMRoom;

public class UserAssociationRoomRes extends CommonRes {

	private IMRoom imRoom;
    private Boolean joined;
	
	public IMRoom getImRoom() {
		return imRoom;
	}
	public void setImRoom(IMRoom imRoom) {
		this.imRoom = imRoom;
	}
    public Boolean getJoined() {
        return joined;
    }
    public void setJoined(Boolean joined) {
        this.joined = joined;
    }
	
}
