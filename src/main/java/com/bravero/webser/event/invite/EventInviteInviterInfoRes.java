/*
 * Response wrapper built on CommonRes for a single EventInviteInviterInfo, which stays null until
 * setInviterInfo is called.
 */
package com.bravero.webser.event.invite;

import com.bravero.webser.commons.api.CommonRes;

public class EventInviteInviterInfoRes extends CommonRes {
	
	private EventInviteInviterInfo inviterInfo;

	public EventInviteInviterInfo getInviterInfo() {
		return inviterInfo;
	}
	
	public void setInviterInfo(EventInviteInviterInfo inviterInfo) {
		this.inviterInfo = inviterInfo;
	}
}
