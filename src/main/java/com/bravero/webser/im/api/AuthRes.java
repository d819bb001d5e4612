/*
 * Pairs the common response fields with AuthData and IMParams for IM authentication. Both fields
 * are package-private and stay null until set.
 */
package com.bravero.webser.im.api;

import com.bravero.webser.commons.api.CommonRes;

public class AuthRes extends CommonRes {
	AuthData authData;
	IMParams params;
	
	public AuthData getAuthData() {
		return authData;
	}

	public void setAuthData(AuthData authData) {
		this.authData = authData;
	}

	public IMParams getParams() {
		return params;
	}

	public void setParams(IMParams params) {
		this.params = params;
	}
}
