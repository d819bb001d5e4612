/*
 * Serializable bean for one user's entry in a generic event. It links a user (uid, userType) to an
 * event (eventId, eventCode) and carries free-form topicData plus baby and vote fields. Every
 * field is a wrapper type, so an unset value reads as null, not zero, and each accessor passes its
 * value through unchanged.
 */
package com.bravero.webser.event.generic;

import java.io.Serializable;

/**
 * 通用事件实体
 */
public class EventGenericTopic implements Serializable {

	/**
	 * Kept as an unparsed String; its format is left to the callers that fill and read it.
	 */
	private String topicData;

	private String babyGender;

	/**
	 * Long id, kept apart from the Integer eventCode below; the two are separate values and either
	 * may be set without the other.
	 */
	private Long eventId;

	private Integer eventCode;

	private String uid;

	/**
	 * Boxed Integer, so comparing two instances with == checks identity, not value; use equals or
	 * unbox after a null check.
	 */
	private Integer userType;

	// 投票活动总分数
	private Integer totalScore;

	// 宝宝名字
	private String babyName;

	// 投票占比
	private Integer ranking;

	public String getTopicData() {
		return topicData;
	}

	public void setTopicData(String topicData) {
		this.topicData = topicData;
	}

	public String getBabyGender() {
		return babyGender;
	}

	public void setBabyGender(String babyGender) {
		this.babyGender = babyGender;
	}

	public Long getEventId() {
		return eventId;
	}

	public void setEventId(Long eventId) {
		this.eventId = eventId;
	}

	public Integer getEventCode() {
		return eventCode;
	}

	public void setEventCode(Integer eventCode) {
		this.eventCode = eventCode;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public Integer getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(Integer totalScore) {
		this.totalScore = totalScore;
	}

	public String getBabyName() {
		return babyName;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public Integer getRanking() {
		return ranking;
	}

	public void setRanking(Integer ranking) {
		this.ranking = ranking;
	}



}
