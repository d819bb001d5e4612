/*
 * Holds per-user statistics keyed by uid: activity count, child stage, the child's birthday and
 * gender, last visit time, visit count, score and a bid. UserData.makeUserData reads the uid,
 * actiNum and the baby fields from it and overlays them on a user's basic data.
 */
package com.bravero.webser.user.api;

import java.io.Serializable;
import java.util.Date;

public class UserStatis implements Serializable {
	private static final long serialVersionUID = -5689685420064078303L;

	/**
	 * Compared with the basic data's UID in UserData.makeUserData before the two are merged.
	 */
	private Long uid;

	private Integer actiNum; // 参加活动数

	private Long bid;

	private Integer babyType; // 孩子阶段

	private Date babyBirthday;

	private String babyGender;

	private Date visitTime; // 最近访问时间

	private Integer visitNum; // 访问次数

	private Long score;

	public Long getUID() {
		return uid;
	}

	public void setUID(Long uid) {
		this.uid = uid;
	}

	public Integer getActiNum() {
		return actiNum;
	}

	public void setActiNum(Integer actiNum) {
		this.actiNum = actiNum;
	}

	public Date getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(Date visitTime) {
		this.visitTime = visitTime;
	}

	public Integer getVisitNum() {
		return visitNum;
	}

	public void setVisitNum(Integer visitNum) {
		this.visitNum = visitNum;
	}

	public Long getBid() {
		return bid;
	}

	public void setBid(Long bid) {
		this.bid = bid;
	}

	public Integer getBabyType() {
		return babyType;
	}

	public void setBabyType(Integer babyType) {
		this.babyType = babyType;
	}

	public Date getBabyBirthday() {
		return babyBirthday;
	}

	/**
	 * The only setter for babyBirthday; the value is read back through getBabyBirthday.
	 */
	public void setBabyBithday(Date bithday) {
		this.babyBirthday = bithday;
	}

	public void setBabyGender(String babyGender) {
		this.babyGender = babyGender;
	}

	public String getBabyGender() {
		return babyGender;
	}

	public Long getScore() {
		return score;
	}

	public void setScore(Long score) {
		this.score = score;
	}

}
