/*
 * Serializable wrapper for one list of MallSellerAddress; the setter keeps the caller's list
 * reference, and the getter returns it unchanged.
 */
package com.bravero.webser.mall.opt;

import java.io.Serializable;
import java.util.List;

public class MallSellerAddressList implements Serializable {

	private List<MallSellerAddress> sellerAddresses;

	public List<MallSellerAddress> getSellerAddresses() {
		return sellerAddresses;
	}

	public void setSellerAddresses(List<MallSellerAddress> sellerAddresses) {
		this.sellerAddresses = sellerAddresses;
	}
	
	
}
