/*
 * Response wrapper built on CommonRes that carries one EventMarketUserInfo, which stays null until
 * setInfo is called.
 */
package com.bravero.webser.event.market;

import com.bravero.webser.commons.api.CommonRes;

public class EventMarketUserInfoRes extends CommonRes {
	
	private EventMarketUserInfo info;

	public EventMarketUserInfo getInfo() {
		return info;
	}

	public void setInfo(EventMarketUserInfo info) {
		this.info = info;
	}

}
