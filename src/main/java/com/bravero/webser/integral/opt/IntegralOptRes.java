/*
 * Response object that adds a user's integral record and that user's basic data to the CommonRes
 * fields. The two are set on their own, and each stays null until its setter is called.
 */
package com.bravero.webser.integral.opt;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.integral.api.UserIntegral;
import com.bravero.webser.user.api.UserBasicData;

public class IntegralOptRes extends CommonRes {

	private UserIntegral userIntegral;
	private UserBasicData userBasicData;
	
	public UserIntegral getUserIntegral() {
		return userIntegral;
	}

	public void setUserIntegral(UserIntegral userIntegral) {
		this.userIntegral = userIntegral;
	}

	public UserBasicData getUserBasicData() {
		return userBasicData;
	}

	public void setUserBasicData(UserBasicData userBasicData) {
		this.userBasicData = userBasicData;
	}
	
	
}
