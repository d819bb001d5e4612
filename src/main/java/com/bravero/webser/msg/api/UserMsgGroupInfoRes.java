/*
 * Response body that adds one user message group info object to the common response fields.
 */
package com.bravero.webser.msg.api;

import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.bravero.webser.commons.api.CommonRes;

public class UserMsgGroupInfoRes extends CommonRes {
	private UserMsgGroupInfo info;

	public UserMsgGroupInfo getInfo() {
		return info;
	}

	public void setInfo(UserMsgGroupInfo info) {
		this.info = info;
	}
	
}
