/*
 * Extends CommonRes with one EventTopic, one EventPost and a list of UserData; all are plain
 * nullable fields with direct accessors.
 */
package com.bravero.webser.event.api;

import com.dw.btime.dto.event.EventPost;
import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.user.api.UserData;

import java.util.List;

public class EventPostRes extends CommonRes {
	private EventTopic eventTopic;
	private EventPost eventPost;
	/**
	 * The list is stored by reference and not copied, so later changes to the passed list show
	 * through getUserList.
	 */
	private List<UserData> userList;
	
	public EventPost getEventPost() {
		return eventPost;
	}
	public void setEventPost(EventPost eventPost) {
		this.eventPost = eventPost;
	}
	public EventTopic getEventTopic() {
		return eventTopic;
	}
	public void setEventTopic(EventTopic eventTopic) {
		this.eventTopic = eventTopic;
	}
	public List<UserData> getUserList() {
		return userList;
	}
	public void setUserList(List<UserData> userList) {
		this.userList = userList;
	}
}
