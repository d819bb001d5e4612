/*
 * Cart response made of goods grouped by seller, where each SaleSellerGoods is split further into
 * SaleRebateGoods, plus a Long amount and an affixTitle. Unlike RecommendRes, sellerGoodsList
 * starts null, so readers must check it before use.
 */
package com.bravero.webser.mall.api.sale;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SaleCartRes extends CommonRes {
	private static final long serialVersionUID = -1320976933984619958L;
	private List<SaleSellerGoods> sellerGoodsList;
	private Long amount;
	private String affixTitle;
	
	public List<SaleSellerGoods> getSellerGoodsList() {
		return sellerGoodsList;
	}
	public void setSellerGoodsList(List<SaleSellerGoods> sellerGoodsList) {
		this.sellerGoodsList = sellerGoodsList;
	}
	public Long getAmount() {
		return amount;
	}
	public void setAmount(Long amount) {
		this.amount = amount;
	}
	public String getAffixTitle() {
		return affixTitle;
	}
	public void setAffixTitle(String affixTitle) {
		this.affixTitle = affixTitle;
	}
}
