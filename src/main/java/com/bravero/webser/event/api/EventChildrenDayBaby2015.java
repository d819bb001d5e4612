/*
 * Serializable holder for one baby's data: id, avatar, name, positions, kiss count, an fids string
 * and two timestamps, with plain getters and setters and no logic.
 */
package com.bravero.webser.event.api;

import java.io.Serializable;
import java.util.Date;

public class EventChildrenDayBaby2015 implements Serializable {
	/**
	 * bid is a boxed Long, so it is null until set, and unboxing it before then throws
	 * NullPointerException.
	 */
	private Long bid;
	private String avatar;
	private Long kiss; //可以亲宝宝次数
	/**
	 * addTime and updateTime are separate Date fields, and each is stored and returned as the same
	 * mutable object the caller passed in.
	 */
	private Date addTime; //add time
	private String positions; //位置
	private String babyName; //宝宝名字
	private String fids;
	private Date updateTime; //宝宝数据变化时间
	
	public Long getBid() {
		return bid;
	}
	public void setBid(Long bid) {
		this.bid = bid;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public Long getKiss() {
		return kiss;
	}
	public void setKiss(Long kiss) {
		this.kiss = kiss;
	}
	public Date getAddTime() {
		return addTime;
	}
	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}
	public String getPositions() {
		return positions;
	}
	public void setPositions(String positions) {
		this.positions = positions;
	}
	public String getBabyName() {
		return babyName;
	}
	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}
	public String getFids() {
		return fids;
	}
	public void setFids(String fids) {
		this.fids = fids;
	}
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	
	
}
