/*
 * Wraps one IMUser on a CommonRes in a package-private field named user.
 */
package com.bravero.webser.im.api;

import com.dw.btime.dto.im.IMUser;
import com.bravero.webser.commons.api.CommonRes;

public class IMUserRes extends CommonRes {
	IMUser user;

	public IMUser getUser() {
		return user;
	}

	public void setUser(IMUser user) {
		this.user = user;
	}
}
