/*
 * Response wrapper that adds one AdBasicInfo to CommonRes, null until setAdBasicInfo is called.
 */
package com.bravero.webser.ad.opt;

import com.bravero.webser.commons.api.CommonRes;

public class AdBasicInfoRes extends CommonRes {
	private AdBasicInfo adBasicInfo;

	public AdBasicInfo getAdBasicInfo() {
		return adBasicInfo;
	}

	public void setAdBasicInfo(AdBasicInfo adBasicInfo) {
		this.adBasicInfo = adBasicInfo;
	}
}
