/*
 * Base record for an event post: a post id, a string user id, an event code, a user type, a Long
 * bid and a free-form postData string. Subclasses fill these six fields by passing another post's
 * getters to init.
 */
package com.bravero.webser.event.operation;

public class EventPost {

	private Long pid;
	
	/**
	 * uid is a String here, while EventInviteInviterInfo keeps uid as a Long.
	 */
	private String uid;
	
	private Integer eventCode;
	
	private Integer userType;
	
	private Long bid;
	
	private String postData;


	public Long getPid() {
		return pid;
	}

	public void setPid(Long pid) {
		this.pid = pid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public Integer getEventCode() {
		return eventCode;
	}

	public void setEventCode(Integer eventCode) {
		this.eventCode = eventCode;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public Long getBid() {
		return bid;
	}

	public void setBid(Long bid) {
		this.bid = bid;
	}

	public String getPostData() {
		return postData;
	}

	public void setPostData(String postData) {
		this.postData = postData;
	}
	
	/**
	 * Assigns all six fields with no checks, so a null argument becomes a null field. pid and bid
	 * are both Long, so swapping them still compiles.
	 */
	public void init(Long pid, String uid, Integer eventCode, Integer userType,Long bid, String postData){
		this.pid = pid;
		this.uid = uid;
		this.eventCode = eventCode;
		this.userType = userType;
		this.bid = bid;
		this.postData = postData;
		
	}
}
