/*
 * Response extending CommonRes that carries a single seller checklist record, null until set.
 */
package com.bravero.webser.mall.api;

import com.bravero.webser.commons.api.CommonRes;

public class MallSellerCleanlistRes extends CommonRes {
	
	private MallSellerCleanlist sellerCleanlist;

	public MallSellerCleanlist getSellerCleanlist() {
		return sellerCleanlist;
	}

	public void setSellerCleanlist(MallSellerCleanlist sellerCleanlist) {
		this.sellerCleanlist = sellerCleanlist;
	}
}
