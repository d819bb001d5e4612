/*
 * Response wrapper adding a single SellerContact to CommonRes; the contact is null unless a caller
 * sets it.
 */
package com.bravero.webser.mall.api.seller;

import com.bravero.webser.commons.api.CommonRes;

public class SellerContactRes extends CommonRes {
	SellerContact sellerContact;

	public SellerContact getSellerContact() {
		return sellerContact;
	}

	public void setSellerContact(SellerContact sellerContact) {
		this.sellerContact = sellerContact;
	}
	
}
