/*
 * Response wrapper built on CommonRes that carries one EventInviteFollow, which stays null until
 * setEventInviteFollow is called.
 */
package com.bravero.webser.event.invite;

import com.bravero.webser.commons.api.CommonRes;

public class EventInviteFollowRes extends CommonRes {

	private EventInviteFollow eventInviteFollow;

	public EventInviteFollow getEventInviteFollow() {
		return eventInviteFollow;
	}

	public void setEventInviteFollow(EventInviteFollow eventInviteFollow) {
		this.eventInviteFollow = eventInviteFollow;
	}
}
