/*
 * Response carrying a list of SellerMatcher entries; the getter returns the stored list itself, so
 * changes made by a caller show through.
 */
package com.bravero.webser.mall.api.seller;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SellerMatcherListRes extends CommonRes {
	List<SellerMatcher> sellerMatcherList;

	public List<SellerMatcher> getSellerMatcherList() {
		return sellerMatcherList;
	}

	public void setSellerMatcherList(List<SellerMatcher> sellerMatcherList) {
		this.sellerMatcherList = sellerMatcherList;
	}
}
