/*
 * Extends MallOrderCloseApply with one MallSeller reference, so a close-apply record and its
 * seller travel together.
 */
package com.bravero.webser.mall.opt;

import com.dw.btime.dto.mall.MallSeller;

/**
 * 关包裹/关订单申请，包含商家信息
 *
 */
public class MallOrderCloseApplyWithSinfo extends MallOrderCloseApply {
	
	private MallSeller seller;

	public MallSeller getSeller() {
		return seller;
	}

	public void setSeller(MallSeller seller) {
		this.seller = seller;
	}

}
