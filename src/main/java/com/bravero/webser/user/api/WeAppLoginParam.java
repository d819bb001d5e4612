/*
 * Extends LoginParam with an openId and a replaceExisted flag. The flag is a Boolean, so it may be
 * null when unset, and callers must handle that.
 */
package com.bravero.webser.user.api;


import com.dw.btime.dto.user.LoginParam;
public class WeAppLoginParam extends LoginParam {
	private String openId;
	private Boolean replaceExisted;
	
	public String getOpenId() {
		return openId;
	}
	public void setOpenId(String openId) {
		this.openId = openId;
	}
	public Boolean getReplaceExisted() {
		return replaceExisted;
	}
	public void setReplaceExisted(Boolean replaceExisted) {
		this.replaceExisted = replaceExisted;
	}
}
