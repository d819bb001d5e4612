/*
 * Response body for a page of user messages. It adds the messages, a Long start id and two user
 * lists to the common response fields. The user lists use two different types: the module's
 * UserData and the community User DTO.
 */
package com.bravero.webser.msg.api;

import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.msg.model.UserMsg;
import com.bravero.webser.user.api.UserData;

import java.util.List;

public class UserMsgListRes extends CommonRes {
	private List<UserMsg> msgList;
	/**
	 * Boxed Long, so it can be null when it is not set.
	 */
	private Long startId;
	/**
	 * Kept apart from commUserList below because the two lists hold different user types.
	 */
	private List<UserData> userDataList;
	private List<User> commUserList;
	
	public Long getStartId() {
		return startId;
	}

	public void setStartId(Long startId) {
		this.startId = startId;
	}

	public List<UserMsg> getMsgList() {
		return msgList;
	}

	public void setMsgList(List<UserMsg> msgList) {
		this.msgList = msgList;
	}

	public List<UserData> getUserDataList() {
		return userDataList;
	}

	public void setUserDataList(List<UserData> userDataList) {
		this.userDataList = userDataList;
	}

	public List<User> getCommUserList() {
		return commUserList;
	}

	public void setCommUserList(List<User> commUserList) {
		this.commUserList = commUserList;
	}
	
}
