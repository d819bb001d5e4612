/*
 * Response listing LibNotificationGroup entries, a list of UserData and an emojiEncode string, on
 * top of CommonRes.
 */
package com.bravero.webser.library.api;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.user.api.UserData;

import java.util.List;

public class LibNotificationGroupListRes extends CommonRes {
	/**
	 * Package-private fields, so code in the same package can set them without the setters.
	 */
	List<LibNotificationGroup> groupList;
	List<UserData> users;
	String emojiEncode;
	public List<LibNotificationGroup> getGroupList() {
		return groupList;
	}
	public void setGroupList(List<LibNotificationGroup> groupList) {
		this.groupList = groupList;
	}
	public String getEmojiEncode() {
		return emojiEncode;
	}
	public void setEmojiEncode(String emojiEncode) {
		this.emojiEncode = emojiEncode;
	}
	public List<UserData> getUsers() {
		return users;
	}
	public void setUsers(List<UserData> users) {
		this.users = users;
	}
	
	
	
	
}
