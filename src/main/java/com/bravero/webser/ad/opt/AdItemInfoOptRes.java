/*
 * Response wrapper that adds one AdItemInfoOpt to CommonRes, null until set.
 */
package com.bravero.webser.ad.opt;

import com.bravero.webser.commons.api.CommonRes;

public class AdItemInfoOptRes extends CommonRes {
	private AdItemInfoOpt adItemInfoOpt;

	public AdItemInfoOpt getAdItemInfoOpt() {
		return adItemInfoOpt;
	}

	public void setAdItemInfoOpt(AdItemInfoOpt adItemInfoOpt) {
		this.adItemInfoOpt = adItemInfoOpt;
	}
	
}
