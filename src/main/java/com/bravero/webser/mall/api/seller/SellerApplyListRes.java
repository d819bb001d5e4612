/*
 * Response for a listing of SellerApply records, carrying the list with a separate count value.
 */
package com.bravero.webser.mall.api.seller;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SellerApplyListRes extends CommonRes {

	/**
	 * Set independently of the list; nothing here keeps it equal to the list's size.
	 */
	Integer count;
	List<SellerApply> sellerApplyList;

	public List<SellerApply> getSellerApplyList() {
		return sellerApplyList;
	}

	public void setSellerApplyList(List<SellerApply> sellerApplyList) {
		this.sellerApplyList = sellerApplyList;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}	
}
