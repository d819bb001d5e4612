/*
 * Bundles a list of orders with coupon data and an ad tip. With no MallOrder import, list holds
 * the same-package MallOrder class.
 */
package com.bravero.webser.mall.api;

import com.dw.btime.dto.mall.MallCouponData;
import com.bravero.webser.ad.api.AdTip;

import java.io.Serializable;
import java.util.ArrayList;

public class MallOrdersData implements Serializable {
	//订单部分信息
	private ArrayList<MallOrder> list;
	//优惠券信息
	private MallCouponData coupon;

	private AdTip adTip;

	public ArrayList<MallOrder> getList() {
		return list;
	}
	public void setList(ArrayList<MallOrder> list) {
		this.list = list;
	}
	public void setCoupon(MallCouponData coupon) {
		this.coupon = coupon;
	}
	public MallCouponData getCoupon() {
		return coupon;
	}
	public AdTip getAdTip() {
		return adTip;
	}
	public void setAdTip(AdTip adTip) {
		this.adTip = adTip;
	}
}
