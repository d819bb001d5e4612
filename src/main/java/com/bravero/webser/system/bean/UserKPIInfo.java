/*
 * Holds one row of per-user registration, baby, relative and visit details as a mutable
 * serializable bean. Every field is boxed or a Date with no initializer, so each getter returns
 * null until its setter runs. Setters store arguments unchecked, and no value is derived from
 * another.
 */
package com.bravero.webser.system.bean;

import java.io.Serializable;
import java.util.Date;

public class UserKPIInfo implements Serializable{


	private Date regTime;

    public void setRegTime(Date regTime) {
		this.regTime = regTime;
	}

	public Date getRegTime() {
		return regTime;
	}

	private Integer channel;

    public void setChannel(Integer channel) {
		this.channel = channel;
	}

	public Integer getChannel() {
		return channel;
	}

	private Long uid;

    public void setUid(Long uid) {
		this.uid = uid;
	}

	public Long getUid() {
		return uid;
	}

	private String gender;

    public void setGender(String gender) {
		this.gender = gender;
	}

	public String getGender() {
		return gender;
	}

	/**
	 * The Date fields keep the caller's objects, not copies, so mutating a Date after passing it
	 * to a setter changes what the bean reports.
	 */
	private Date birthday;

    public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public Date getBirthday() {
		return birthday;
	}

	private Long bid;

    public void setBid(Long bid) {
		this.bid = bid;
	}

	public Long getBid() {
		return bid;
	}

	private Date babyRegTime;

    public void setBabyRegTime(Date babyRegTime) {
		this.babyRegTime = babyRegTime;
	}

	public Date getBabyRegTime() {
		return babyRegTime;
	}

	private Date babyBirthday;

    public void setBabyBirthday(Date babyBirthday) {
		this.babyBirthday = babyBirthday;
	}

	public Date getBabyBirthday() {
		return babyBirthday;
	}

	private Integer babyRelNum;

    public void setBabyRelNum(Integer babyRelNum) {
		this.babyRelNum = babyRelNum;
	}

	public Integer getBabyRelNum() {
		return babyRelNum;
	}

	private Integer babyActNum;

    public void setBabyActNum(Integer babyActNum) {
		this.babyActNum = babyActNum;
	}

	public Integer getBabyActNum() {
		return babyActNum;
	}

	/**
	 * As a Boolean wrapper this has three states: true, false, and null when never set. In the
	 * null case, if (getIsCreator()) throws NullPointerException. Because of the get prefix, bean
	 * introspection sees the property as isCreator.
	 */
	private Boolean isCreator;

    public void setIsCreator(Boolean isCreator) {
		this.isCreator = isCreator;
	}

	public Boolean getIsCreator() {
		return isCreator;
	}

	/**
	 * Stored as a plain Integer with no range check; any value, including null, is accepted.
	 */
	private Integer right;

    public void setRight(Integer right) {
		this.right = right;
	}

	public Integer getRight() {
		return right;
	}

	private Date relativeRegTime;

    public void setRelativeRegTime(Date relativeRegTime) {
		this.relativeRegTime = relativeRegTime;
	}

	public Date getRelativeRegTime() {
		return relativeRegTime;
	}

	private Integer relativeShip;

    public void setRelativeShip(Integer relativeShip) {
		this.relativeShip = relativeShip;
	}

	public Integer getRelativeShip() {
		return relativeShip;
	}

	private String relativeName;

    public void setRelativeName(String relativeName) {
		this.relativeName = relativeName;
	}

	public String getRelativeName() {
		return relativeName;
	}

	/**
	 * Not updated from visitTime or anywhere else in this class; it holds only what a caller last
	 * set.
	 */
	private Integer visitNum;

    public void setVisitNum(Integer visitNum) {
		this.visitNum = visitNum;
	}

	public Integer getVisitNum() {
		return visitNum;
	}

	private Date visitTime;

    public void setVisitTime(Date visitTime) {
		this.visitTime = visitTime;
	}

	public Date getVisitTime() {
		return visitTime;
	}
}
