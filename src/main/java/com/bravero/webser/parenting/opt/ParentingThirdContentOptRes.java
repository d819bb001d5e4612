package com.bravero.webser.parenting.opt;

import com.bravero.webser.commons.api.CommonRes;

/**
 * Response wrapper carrying one third content entry. thirdContentOpt stays null until set.
 */
public class ParentingThirdContentOptRes extends CommonRes {
	private ParentingThirdContentOpt thirdContentOpt;

	public ParentingThirdContentOpt getThirdContentOpt() {
		return thirdContentOpt;
	}

	public void setThirdContentOpt(ParentingThirdContentOpt thirdContentOpt) {
		this.thirdContentOpt = thirdContentOpt;
	}
}
