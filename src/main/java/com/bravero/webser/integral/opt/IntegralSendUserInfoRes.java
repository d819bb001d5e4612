/*
 * Response that wraps one IntegralSendUserInfo over the CommonRes fields, null until setInfo is
 * called.
 */
package com.bravero.webser.integral.opt;

import com.bravero.webser.commons.api.CommonRes;

public class IntegralSendUserInfoRes extends CommonRes {
	private IntegralSendUserInfo info;

	public IntegralSendUserInfo getInfo() {
		return info;
	}

	public void setInfo(IntegralSendUserInfo info) {
		this.info = info;
	}
	
	
}
