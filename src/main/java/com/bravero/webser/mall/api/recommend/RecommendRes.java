/*
 * Base recommendation response that carries a Recommend, a status, coupons and items.
 * RepurchaseRes extends it and inherits this constructor's empty lists.
 */
package com.bravero.webser.mall.api.recommend;

import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.mall.MallCouponModel;
import com.bravero.webser.mall.api.MallItemRecommend;

import java.util.ArrayList;
import java.util.List;

public class RecommendRes extends CommonRes {
	/**
	 * With a fixed serialVersionUID, Java serialization does not reject a stream only because the
	 * class was recompiled with compatible changes.
	 */
	private static final long serialVersionUID = 8252525953070712963L;
	
	private Recommend recommend;
	private Integer status;
	private List<MallCouponModel> coupons;
	private List<MallItemRecommend> items;
	
	/**
	 * Both lists begin empty rather than null, so subclasses and callers can append to them
	 * directly. recommend and status begin as null.
	 */
	public RecommendRes() {
		coupons = new ArrayList<MallCouponModel>();
		items = new ArrayList<MallItemRecommend>();
	}
	public List<MallCouponModel> getCoupons() {
		return coupons;
	}
	public void setCoupons(List<MallCouponModel> coupons) {
		this.coupons = coupons;
	}
	public List<MallItemRecommend> getItems() {
		return items;
	}
	public void setItems(List<MallItemRecommend> items) {
		this.items = items;
	}
	public Recommend getRecommend() {
		return recommend;
	}
	public void setRecommend(Recommend recommend) {
		this.recommend = recommend;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
}
