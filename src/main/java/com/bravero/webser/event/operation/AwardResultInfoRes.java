/*
 * Response wrapper built on CommonRes that carries one AwardResultInfo, which stays null until
 * setInfo is called.
 */
package com.bravero.webser.event.operation;

import com.bravero.webser.commons.api.CommonRes;

public class AwardResultInfoRes extends CommonRes {
	
	private AwardResultInfo info;

	public AwardResultInfo getInfo() {
		return info;
	}

	public void setInfo(AwardResultInfo info) {
		this.info = info;
	}

}
