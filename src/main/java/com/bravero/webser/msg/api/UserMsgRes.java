/*
 * Response body that adds one user message to the common response fields.
 */
package com.bravero.webser.msg.api;

import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.msg.model.UserMsg;

public class UserMsgRes extends CommonRes {
	private UserMsg userMsg;

	public UserMsg getUserMsg() {
		return userMsg;
	}

	public void setUserMsg(UserMsg userMsg) {
		this.userMsg = userMsg;
	}
	
}
