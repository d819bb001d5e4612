/*
 * Response wrapper holding one SellerApplyData; its shape matches SellerApplyDataRes, adding only
 * that field to CommonRes.
 */
package com.bravero.webser.mall.api.seller;

import com.bravero.webser.commons.api.CommonRes;

public class SellerApplyRes extends CommonRes {
	SellerApplyData sellerApplyData;

	public SellerApplyData getSellerApplyData() {
		return sellerApplyData;
	}

	public void setSellerApplyData(SellerApplyData sellerApplyData) {
		this.sellerApplyData = sellerApplyData;
	}
}
