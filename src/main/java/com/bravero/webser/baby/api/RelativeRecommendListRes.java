/*
 * Response payload on top of CommonRes carrying recommended relatives, a matching list of
 * UserData, and an invitation tips string.
 */
package com.bravero.webser.baby.api;

import com.dw.btime.dto.baby.RelativeRecommend;
import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.user.api.UserData;

import java.util.ArrayList;

public class RelativeRecommendListRes extends CommonRes {
	private ArrayList<RelativeRecommend> list;
	private ArrayList<UserData> userList;
	public ArrayList<RelativeRecommend> getList() {
		return list;
	}
	public void setList(ArrayList<RelativeRecommend> list) {
		this.list = list;
	}
	public void setUserList(ArrayList<UserData> userList) {
		this.userList = userList;
	}
	public ArrayList<UserData> getUserList() {
		return userList;
	}
	/**
	 * Package access, so classes in this package can read or write it without going through the
	 * accessors.
	 */
	String invitationTips;

	public String getInvitationTips() {
		return invitationTips;
	}
	public void setInvitationTips(String invitationTips) {
		this.invitationTips = invitationTips;
	}
}
