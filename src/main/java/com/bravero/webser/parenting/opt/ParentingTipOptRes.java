package com.bravero.webser.parenting.opt;

import com.bravero.webser.commons.api.CommonRes;

/**
 * Response wrapper carrying one tip. tip stays null until set.
 */
public class ParentingTipOptRes extends CommonRes {
	private ParentingTipOpt tip;

	public ParentingTipOpt getTip() {
		return tip;
	}

	public void setTip(ParentingTipOpt tip) {
		this.tip = tip;
	}
}
