/*
 * Adds boughtItem and boughtDate to RecommendRes. The coupon and item lists come from the parent
 * constructor and start out empty.
 */
package com.bravero.webser.mall.api.recommend;

import com.bravero.webser.mall.api.MallItemRecommend;

import java.util.Date;

public class RepurchaseRes extends RecommendRes {
	private MallItemRecommend boughtItem;
	private Date boughtDate;	
	public MallItemRecommend getBoughtItem() {
		return boughtItem;
	}
	public void setBoughtItem(MallItemRecommend boughtItem) {
		this.boughtItem = boughtItem;
	}
	public Date getBoughtDate() {
		return boughtDate;
	}
	public void setBoughtDate(Date boughtDate) {
		this.boughtDate = boughtDate;
	}
	
}
