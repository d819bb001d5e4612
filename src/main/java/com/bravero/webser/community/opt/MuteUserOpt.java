/*
 * Extends MuteUser with a User reference. That field has no access modifier, so classes in this
 * package can also reach it directly.
 */
package com.bravero.webser.community.opt;

import com.dw.btime.dto.community.User;

public class MuteUserOpt extends MuteUser {
	User user;

	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	
}
