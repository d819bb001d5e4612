/*
 * Serializable record of one inviter in the invite event: ids, total and monthly amounts, basic
 * user data, a payout account string, a month number, an event code and a rank.
 * EventInviteInviterInfoRes and EventInviteAwardMaintainInfoRes carry it singly, and
 * EventInviteInviterInfoListRes carries it as a list.
 */
package com.bravero.webser.event.invite;

import com.bravero.webser.user.api.UserBasicData;

import java.io.Serializable;

public class EventInviteInviterInfo implements Serializable {
	
	/**
	 * id and uid are kept as two separate Long values, and nothing here sets one from the other.
	 */
	private Long id;
	
	private Long uid;
	
	private Integer totalAmount;
	
	private Integer monthAmount;
	
	/**
	 * This field is not transient, so Java serialization of this object works only if
	 * UserBasicData is Serializable too.
	 */
	private UserBasicData userData;
	
	private String aliPayAccount;
	
	private Integer monthNum;
	
	private Integer eventCode;
	
	/**
	 * rank is set from outside, and nothing here derives it from totalAmount or monthAmount.
	 */
	private Integer rank;

	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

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

	public Integer getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(Integer totalAmount) {
		this.totalAmount = totalAmount;
	}

	public UserBasicData getUserData() {
		return userData;
	}

	public void setUserData(UserBasicData userData) {
		this.userData = userData;
	}

	public String getAliPayAccount() {
		return aliPayAccount;
	}

	public void setAliPayAccount(String aliPayAccount) {
		this.aliPayAccount = aliPayAccount;
	}

	public Integer getMonthNum() {
		return monthNum;
	}

	public void setMonthNum(Integer monthNum) {
		this.monthNum = monthNum;
	}

	public Integer getMonthAmount() {
		return monthAmount;
	}

	public void setMonthAmount(Integer monthAmount) {
		this.monthAmount = monthAmount;
	}

	public Integer getEventCode() {
		return eventCode;
	}

	public void setEventCode(Integer eventCode) {
		this.eventCode = eventCode;
	}
}
