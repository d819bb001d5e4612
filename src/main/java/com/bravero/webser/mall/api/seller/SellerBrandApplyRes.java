/*
 * Response carrying one SellerBrandApply plus a deprecated SellerBrand field; either may be null,
 * and nothing relates the two.
 */
package com.bravero.webser.mall.api.seller;

import com.bravero.webser.commons.api.CommonRes;

public class SellerBrandApplyRes extends CommonRes {
	SellerBrandApply sellerBrandApply;
	
	/**
	 * Deprecation marks only the field; getSellerBrand and setSellerBrand remain unannotated.
	 */
	@Deprecated
	SellerBrand sellerBrand;

	public SellerBrandApply getSellerBrandApply() {
		return sellerBrandApply;
	}

	public void setSellerBrandApply(SellerBrandApply sellerBrandApply) {
		this.sellerBrandApply = sellerBrandApply;
	}

	public SellerBrand getSellerBrand() {
		return sellerBrand;
	}

	public void setSellerBrand(SellerBrand sellerBrand) {
		this.sellerBrand = sellerBrand;
	}

}
