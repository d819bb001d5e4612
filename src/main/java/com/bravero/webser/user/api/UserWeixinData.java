/*
 * Pairs a UserWeixin record with the account's basic user data, so both travel together inside
 * UserWeixinRes.
 */
package com.bravero.webser.user.api;

import java.io.Serializable;

public class UserWeixinData implements Serializable {
	private static final long serialVersionUID = 7935393557603173696L;
	private UserWeixin weixinUser;
	private UserBasicData basicUser;

	public UserWeixin getWeixinUser() {
		return weixinUser;
	}

	public void setWeixinUser(UserWeixin weixinUser) {
		this.weixinUser = weixinUser;
	}

	public UserBasicData getBasicUser() {
		return basicUser;
	}

	public void setBasicUser(UserBasicData basicUser) {
		this.basicUser = basicUser;
	}
}
