/*
 * Response body that adds two lists to the common response fields: interaction groups and
 * community users. The lists are set separately, and nothing here ties a position in one to a
 * position in the other.
 */
package com.bravero.webser.msg.api;

import com.dw.btime.dto.msg.InteractionGroup;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.community.User;

import java.util.List;

public class InteractionGroupListRes extends CommonRes {
	private List<InteractionGroup> groupList;
	/**
	 * Uses the community User type, which is not the same as the module's own user data type.
	 */
	private List<User> commUserList;
	
	public List<InteractionGroup> getGroupList() {
		return groupList;
	}
	public void setGroupList(List<InteractionGroup> groupList) {
		this.groupList = groupList;
	}
	public List<User> getCommUserList() {
		return commUserList;
	}
	public void setCommUserList(List<User> commUserList) {
		this.commUserList = commUserList;
	}
}
