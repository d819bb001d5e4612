/*
 * Response for the expiring-coupon recommendation: a status, a list of recommended items and one
 * ExpireCoupon, on top of CommonRes.
 */
package com.bravero.webser.mall.api.recommend;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.mall.api.MallItemRecommend;

import java.util.ArrayList;
import java.util.List;

public class RecommendCouponExpireRes extends CommonRes {
	private Integer status;
	private List<MallItemRecommend> items;
	private ExpireCoupon expireCoupon;
	
	/**
	 * items starts as an empty ArrayList, so callers can add to it without a null check. setItems
	 * can still replace it with null. status and expireCoupon start as null.
	 */
	public RecommendCouponExpireRes() {
		items = new ArrayList<MallItemRecommend>();
	}
	public List<MallItemRecommend> getItems() {
		return items;
	}

	public void setItems(List<MallItemRecommend> items) {
		this.items = items;
	}
	public ExpireCoupon getExpireCoupon() {
		return expireCoupon;
	}

	public void setExpireCoupon(ExpireCoupon expireCoupon) {
		this.expireCoupon = expireCoupon;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	
}
