/*
 * Wraps one ParentingTargetOpt in a CommonRes subclass; the field stays null until setTargetOpt is
 * called.
 */
package com.bravero.webser.parenting.opt;

import com.bravero.webser.commons.api.CommonRes;

public class ParentingTargetOptRes extends CommonRes{
	private ParentingTargetOpt targetOpt;

	public ParentingTargetOpt getTargetOpt() {
		return targetOpt;
	}

	public void setTargetOpt(ParentingTargetOpt targetOpt) {
		this.targetOpt = targetOpt;
	}
}
