/*
 * Wraps one IMUserProcess on a CommonRes; the userProcess field is null until set.
 */
package com.bravero.webser.im.api;

import com.bravero.webser.commons.api.CommonRes;

public class IMUserProcessRes extends CommonRes {

	private IMUserProcess userProcess;

	public IMUserProcess getUserProcess() {
		return userProcess;
	}

	public void setUserProcess(IMUserProcess userProcess) {
		this.userProcess = userProcess;
	}
    
}
