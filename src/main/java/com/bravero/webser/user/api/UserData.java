/*
 * Combines a user's basic account data with per-user statistics, such as activity count and child
 * stage, into one object, and can convert back to the basic form. makeUserData does the merge: it
 * copies every basic field, then overlays the statistics, and refuses records whose UIDs disagree.
 * toUserBasicData goes the other way and copies only the inherited basic fields.
 */
package com.bravero.webser.user.api;

import java.util.Date;

public class UserData extends UserBasicData {

	private static final long serialVersionUID = 7322412571539124083L;

	private Integer actiNum; // 参与活动数

	private Integer babyType; // 孩子阶段

	private Date babyBirthday;

	private String babyGender;

	/**
	 * Not filled by makeUserData; only its setter writes it.
	 */
	private Integer msgNum; // 新消息数

	public Integer getActiNum() {
		return actiNum;
	}

	public void setActiNum(Integer actiNum) {
		this.actiNum = actiNum;
	}

	public Integer getBabyType() {
		return babyType;
	}

	public void setBabyType(Integer babyType) {
		this.babyType = babyType;
	}

	public void setBabyBirthday(Date babyBirthday) {
		this.babyBirthday = babyBirthday;
	}

	public Date getBabyBirthday() {
		return babyBirthday;
	}

	public void setBabyGender(String babyGender) {
		this.babyGender = babyGender;
	}

	public String getBabyGender() {
		return babyGender;
	}

	public void setMsgNum(Integer msgnum) {
		this.msgNum = msgnum;
	}

	public Integer getMsgNum() {
		return msgNum;
	}

	/**
	 * Returns null for a null input. Otherwise it returns a new UserBasicData with the basic
	 * fields copied one by one. This class's own statistic fields and the membership info object
	 * are not carried over.
	 */
	public static UserBasicData toUserBasicData(UserData user) {
		UserBasicData userbasic = new UserBasicData();
		if (user == null)
			return null;
		userbasic.setUID(user.getUID());
		userbasic.setAccountType(user.getAccountType());
		userbasic.setStatus(user.getStatus());
		userbasic.setAvatar(user.getAvatar());
		userbasic.setBirthday(user.getBirthday());
		userbasic.setCity(user.getCity());
		userbasic.setDes(user.getDes());
		userbasic.setEmail(user.getEmail());
		userbasic.setGender(user.getGender());
		userbasic.setGeoEnabled(user.getGeoEnabled());
		userbasic.setLastLogin(user.getLastLogin());
		userbasic.setLocation(user.getLocation());
		userbasic.setMaxSpace(user.getMaxSpace());
		userbasic.setName(user.getName());
		userbasic.setPhone(user.getPhone());
		userbasic.setProvince(user.getProvince());
		userbasic.setPwd(user.getPwd());
		userbasic.setRegAppid(user.getRegAppid());
		userbasic.setRegDeviceid(user.getRegDeviceid());
		userbasic.setRegTime(user.getRegTime());
		userbasic.setScreenName(user.getScreenName());
		userbasic.setUsedSpace(user.getUsedSpace());
		userbasic.setAvatar(user.getAvatar());
		return userbasic;
	}

	/**
	 * A null userbasic gives null. When both inputs carry a non-null UID and the two differ, the
	 * result is also null, so records with two known, different UIDs are not merged. If either UID
	 * is null, the merge goes ahead.
	 */
	public static UserData makeUserData(UserBasicData userbasic,
			UserStatis userstatis) {
		UserData user = new UserData();
		if (userbasic == null)
			return null;
		if (userbasic != null
				&& userstatis != null
				&& userbasic.getUID() != null
				&& userstatis.getUID() != null
				&& !userbasic.getUID().equals(userstatis.getUID())) {
			return null;
		}

		if (userbasic != null) {
			user.setUID(userbasic.getUID());
			user.setAccountType(userbasic.getAccountType());
			user.setStatus(userbasic.getStatus());
			user.setAvatar(userbasic.getAvatar());
			user.setBirthday(userbasic.getBirthday());
			user.setCity(userbasic.getCity());
			user.setDes(userbasic.getDes());
			user.setEmail(userbasic.getEmail());
			user.setGender(userbasic.getGender());
			user.setGeoEnabled(userbasic.getGeoEnabled());
			user.setLastLogin(userbasic.getLastLogin());
			user.setLocation(userbasic.getLocation());
			user.setMaxSpace(userbasic.getMaxSpace());
			user.setName(userbasic.getName());
			user.setPhone(userbasic.getPhone());
			user.setProvince(userbasic.getProvince());
			user.setPwd(userbasic.getPwd());
			user.setRegAppid(userbasic.getRegAppid());
			user.setRegDeviceid(userbasic.getRegDeviceid());
			user.setRegTime(userbasic.getRegTime());
			user.setScreenName(userbasic.getScreenName());
			user.setUsedSpace(userbasic.getUsedSpace());
			user.setUserMembershipInfoDTO(userbasic.getUserMembershipInfoDTO());
		}

		// Statistics are applied after the basic copy, so the statistics UID replaces the basic
		// one, even when it is null. Visit time, visit count, score and bid are not copied.
		if (userstatis != null) {
			user.setUID(userstatis.getUID());
			user.setActiNum(userstatis.getActiNum());
			user.setBabyType(userstatis.getBabyType());
			user.setBabyBirthday(userstatis.getBabyBirthday());
			user.setBabyGender(userstatis.getBabyGender());
		}
		return user;
	}
}
