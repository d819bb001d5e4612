/*
 * CommonRes subclass carrying a single IMUserDetail; setUserDetail stores the reference and
 * getUserDetail returns it unchanged.
 */
package com.bravero.webser.im.api;

import com.dw.btime.dto.im.IMUserDetail;
import com.bravero.webser.commons.api.CommonRes;

public class IMUserDetailRes extends CommonRes {

    private IMUserDetail userDetail;

	public IMUserDetail getUserDetail() {
		return userDetail;
	}

	public void setUserDetail(IMUserDetail userDetail) {
		this.userDetail = userDetail;
	}
    
}
