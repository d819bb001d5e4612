/*
 * Response that extends CommonRes with a single MallSetPromotion, held by reference and null until
 * setSetPromotion is called.
 */
package com.bravero.webser.mall.opt.coupons;

import com.bravero.webser.commons.api.CommonRes;

public class MallSetPromotionRes extends CommonRes{
	private MallSetPromotion setPromotion;

	public MallSetPromotion getSetPromotion() {
		return setPromotion;
	}

	public void setSetPromotion(MallSetPromotion setPromotion) {
		this.setPromotion = setPromotion;
	}
}
