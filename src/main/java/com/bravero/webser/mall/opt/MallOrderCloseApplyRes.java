/*
 * Response extending CommonRes that carries one MallOrderCloseApply, stored and returned by
 * reference.
 */
package com.bravero.webser.mall.opt;

import com.bravero.webser.commons.api.CommonRes;

public class MallOrderCloseApplyRes extends CommonRes {
	
	private MallOrderCloseApply closeApply;

	public MallOrderCloseApply getCloseApply() {
		return closeApply;
	}

	public void setCloseApply(MallOrderCloseApply closeApply) {
		this.closeApply = closeApply;
	}

}
