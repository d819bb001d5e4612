/*
 * Response body that extends CommonRes with a list of MallSetPromotion entries.
 */
package com.bravero.webser.mall.opt.coupons;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class MallSetPromotionListRes extends CommonRes{
	/**
	 * Stored by reference as passed to the setter, and null until it is called.
	 */
	private List<MallSetPromotion> mallSetPromotions;

	public List<MallSetPromotion> getMallSetPromotions() {
		return mallSetPromotions;
	}

	public void setMallSetPromotions(List<MallSetPromotion> mallSetPromotions) {
		this.mallSetPromotions = mallSetPromotions;
	}

}
