/*
 * Serializable record with three Long ids, a further Long id and two Dates, all set and read
 * through plain accessors with no defaults or checks.
 */
package com.bravero.webser.community.api;

import java.io.Serializable;
import java.util.Date;

public class PushPost implements Serializable{
	private Long id;
	private Long uid;
	/**
	 * Because of the underscore, the accessors are getUid_follower and setUid_follower, so
	 * bean-based mappers see the property as uid_follower.
	 */
	private Long uid_follower;
	private Long pid;
	/**
	 * postTime and addTime are separate values; nothing here orders or compares them.
	 */
	private Date postTime;
	private Date addTime;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getUid() {
		return uid;
	}
	public void setUid(Long uid) {
		this.uid = uid;
	}
	public Long getUid_follower() {
		return uid_follower;
	}
	public void setUid_follower(Long uid_follower) {
		this.uid_follower = uid_follower;
	}
	public Long getPid() {
		return pid;
	}
	public void setPid(Long pid) {
		this.pid = pid;
	}
	public Date getPostTime() {
		return postTime;
	}
	public void setPostTime(Date postTime) {
		this.postTime = postTime;
	}
	public Date getAddTime() {
		return addTime;
	}
	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}
	
}
