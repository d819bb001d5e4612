/*
 * Serializable bean holding three Long identifiers and one Date. Each field stays null until its
 * setter is called, and nothing is validated.
 */
package com.bravero.webser.community.api;

import java.io.Serializable;
import java.util.Date;

public class NotiFollow implements Serializable{
	private Long followUid;
	private Long uid;
	/**
	 * The Date is stored and returned as the very instance the caller passed, with no copy, so
	 * changing it outside changes this object too.
	 */
	private Date followTime;
	private Long userFollowId;
	public Long getFollowUid() {
		return followUid;
	}
	public void setFollowUid(Long followUid) {
		this.followUid = followUid;
	}
	public Long getUid() {
		return uid;
	}
	public void setUid(Long uid) {
		this.uid = uid;
	}
	public Date getFollowTime() {
		return followTime;
	}
	public void setFollowTime(Date followTime) {
		this.followTime = followTime;
	}
	public Long getUserFollowId() {
		return userFollowId;
	}
	public void setUserFollowId(Long userFollowId) {
		this.userFollowId = userFollowId;
	}
}
