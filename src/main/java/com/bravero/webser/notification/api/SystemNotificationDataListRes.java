/*
 * Response that adds a list of system notification data to the CommonRes fields; the list stays
 * null until setList is called.
 */
package com.bravero.webser.notification.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SystemNotificationDataListRes extends CommonRes {
	private List<SystemNotificationData> list;

	public List<SystemNotificationData> getList() {
		return list;
	}

	public void setList(List<SystemNotificationData> list) {
		this.list = list;
	}
	
}
