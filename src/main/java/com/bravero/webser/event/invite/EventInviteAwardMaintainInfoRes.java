/*
 * Response payload, built on CommonRes, for one user's invite-event state: an invited flag, a
 * champion info string, two award flags and an EventInviteInviterInfo record. All fields are
 * boxed, so each reads null until its setter runs.
 */
package com.bravero.webser.event.invite;

import com.bravero.webser.commons.api.CommonRes;

public class EventInviteAwardMaintainInfoRes extends CommonRes {
	
	private Boolean hasInvited;
	
	private String championInfo;
	
	private Boolean hasAwardA;

	private Boolean hasAwardB;
	
	/**
	 * This is the same record type that EventInviteInviterInfoRes returns singly and
	 * EventInviteInviterInfoListRes returns in a list.
	 */
	private EventInviteInviterInfo info;

	public Boolean getHasInvited() {
		return hasInvited;
	}

	public void setHasInvited(Boolean hasInvited) {
		this.hasInvited = hasInvited;
	}

	public String getChampionInfo() {
		return championInfo;
	}

	public void setChampionInfo(String championInfo) {
		this.championInfo = championInfo;
	}

	public Boolean getHasAwardA() {
		return hasAwardA;
	}

	public void setHasAwardA(Boolean hasAwardA) {
		this.hasAwardA = hasAwardA;
	}

	public Boolean getHasAwardB() {
		return hasAwardB;
	}

	public void setHasAwardB(Boolean hasAwardB) {
		this.hasAwardB = hasAwardB;
	}

	public EventInviteInviterInfo getInfo() {
		return info;
	}

	public void setInfo(EventInviteInviterInfo info) {
		this.info = info;
	}
}
