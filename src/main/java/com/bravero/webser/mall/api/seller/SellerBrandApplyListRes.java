/*
 * Response listing brand applications with a total count, and a deprecated list of SellerBrand
 * kept beside it.
 */
package com.bravero.webser.mall.api.seller;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SellerBrandApplyListRes extends CommonRes{
	List<SellerBrandApply> sellerBrandApplyList;
	/**
	 * Set separately from the list; nothing here ties it to the size of sellerBrandApplyList.
	 */
	Integer applyCount; //品牌申请总数
	
	/**
	 * Only the field is deprecated; its accessors below carry no annotation, so callers see no
	 * warning.
	 */
	@Deprecated
	List<SellerBrand> sellerBrandList;
	
	public List<SellerBrandApply> getSellerBrandApplyList() {
		return sellerBrandApplyList;
	}
	public void setSellerBrandApplyList(List<SellerBrandApply> sellerBrandApplyList) {
		this.sellerBrandApplyList = sellerBrandApplyList;
	}
	public Integer getApplyCount() {
		return applyCount;
	}
	public void setApplyCount(Integer applyCount) {
		this.applyCount = applyCount;
	}
	public List<SellerBrand> getSellerBrandList() {
		return sellerBrandList;
	}
	public void setSellerBrandList(List<SellerBrand> sellerBrandList) {
		this.sellerBrandList = sellerBrandList;
	}
}
