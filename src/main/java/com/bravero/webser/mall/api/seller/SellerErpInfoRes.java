/*
 * Response wrapper adding one private SellerErpInfo field to CommonRes, null until
 * setSellerErpInfo is called.
 */
package com.bravero.webser.mall.api.seller;

import com.bravero.webser.commons.api.CommonRes;

public class SellerErpInfoRes extends CommonRes {
	private SellerErpInfo sellerErpInfo;

	public SellerErpInfo getSellerErpInfo() {
		return sellerErpInfo;
	}

	public void setSellerErpInfo(SellerErpInfo sellerErpInfo) {
		this.sellerErpInfo = sellerErpInfo;
	}
}
