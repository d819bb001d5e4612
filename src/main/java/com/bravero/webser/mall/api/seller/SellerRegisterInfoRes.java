/*
 * Response carrying a seller's SellerRegisterInfo together with a SellerApply, both
 * package-private fields that stay null unless set; nothing here links one to the other.
 */
package com.bravero.webser.mall.api.seller;

import com.bravero.webser.commons.api.CommonRes;

public class SellerRegisterInfoRes extends CommonRes {
	SellerRegisterInfo registerInfo;
	SellerApply sellerApply;
	
	public SellerRegisterInfo getRegisterInfo() {
		return registerInfo;
	}
	public void setRegisterInfo(SellerRegisterInfo registerInfo) {
		this.registerInfo = registerInfo;
	}
	public SellerApply getSellerApply() {
		return sellerApply;
	}
	public void setSellerApply(SellerApply sellerApply) {
		this.sellerApply = sellerApply;
	}
	
	
}
