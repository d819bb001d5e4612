/*
 * Response wrapper that adds a single SellerApplyData payload to the CommonRes base; the payload
 * stays null until set.
 */
package com.bravero.webser.mall.api.seller;

import com.bravero.webser.commons.api.CommonRes;

public class SellerApplyDataRes extends CommonRes {
	SellerApplyData sellerApplyData;

	public SellerApplyData getSellerApplyData() {
		return sellerApplyData;
	}

	public void setSellerApplyData(SellerApplyData sellerApplyData) {
		this.sellerApplyData = sellerApplyData;
	}

}
