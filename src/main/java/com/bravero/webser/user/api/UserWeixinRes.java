/*
 * Response carrying a session id together with the combined UserWeixinData, on top of the common
 * result fields inherited from CommonRes.
 */
package com.bravero.webser.user.api;

import com.bravero.webser.commons.api.CommonRes;

public class UserWeixinRes extends CommonRes {
	private static final long serialVersionUID = 4079457057360813513L;
    private String sessionId;
    private UserWeixinData weixinData;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

	public UserWeixinData getWeixinData() {
		return weixinData;
	}

	public void setWeixinData(UserWeixinData weixinData) {
		this.weixinData = weixinData;
	}
}
