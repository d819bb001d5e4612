/*
 * Response body extending CommonRes that carries an order list plus the amounts, coupon and
 * full-rebate data, ID-card data and rule, payment options, ad tip and cancel reasons sent with
 * it. All fields are plain stored values, with no checks between them.
 */
package com.bravero.webser.mall.api;

import com.dw.btime.dto.mall.MallCouponData;
import com.dw.btime.dto.mall.MallCouponItem;
import com.dw.btime.dto.mall.MallFullRebateData;
import com.dw.btime.dto.mall.MallFullRebateItem;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallIDCardData;
import com.dw.btime.dto.mall.MallTradePayInfo;
import com.bravero.webser.ad.api.AdTip;
import com.bravero.webser.commons.api.CommonRes;

import java.util.ArrayList;
import java.util.List;

//MallOrders的res
public class MallOrdersRes extends CommonRes {
	/**
	 * Elements are the imported dto MallOrder, which the single-type import selects over the
	 * same-package MallOrder, so this list is not interchangeable with MallOrdersData.list.
	 */
	private ArrayList<MallOrder> list;
	/**
	 * These totals are copied in by the caller; the class never sums them from list.
	 */
	private Long amount;	/** 订单总额 */
	private Long postfee;	/** 邮费 */
	private Long discount;	/** 商品列表优惠金额 */
	private Long payment;	/** 实际付款金额 */
	/**
	 * Kept apart from list. It is null unless set, so readers must check before iterating.
	 */
	private ArrayList<MallGoods> errorGoodss;
	private List<MallCouponItem> couponItems;	//优惠券集合
	private MallCouponData coupon;				//我的优惠券
	private MallFullRebateData rebateData;//满返相关数据
    private List<MallFullRebateItem> rebateItems;//满返相关数据
	private Long rebate;	/** 返点 */
	private MallIDCardData idcard;
	private String idcardRule;
	/**
	 * Starts at 0, so a response that never sets it still reports 0, though setIdcardType can
	 * still store null.
	 */
	private Integer idcardType = 0;	//证件类型

	private List<MallTradePayInfo> supportedPayInfos; //最新可用的支付方式集合
	private AdTip adTip;
	/**
	 * Stored as the given list reference, in the given order.
	 */
	private List<String> cancelReasons;	/** 取消列表 */

	public ArrayList<MallOrder> getList() {
		return list;
	}
	public void setList(ArrayList<MallOrder> list) {
		this.list = list;
	}
	public void setAmount(Long amount) {
		this.amount = amount;
	}
	public Long getAmount() {
		return amount;
	}
	public void setPostfee(Long postfee) {
		this.postfee = postfee;
	}
	public Long getPostfee() {
		return postfee;
	}
	public void setDiscount(Long discount) {
		this.discount = discount;
	}
	public Long getDiscount() {
		return discount;
	}
	public void setPayment(Long payment) {
		this.payment = payment;
	}
	public Long getPayment() {
		return payment;
	}
	public ArrayList<MallGoods> getErrorGoodss() {
		return errorGoodss;
	}
	public void setErrorGoodss(ArrayList<MallGoods> errorGoodss) {
		this.errorGoodss = errorGoodss;
	}
	public void setIdcard(MallIDCardData idcard) {
		this.idcard = idcard;
	}
	public MallIDCardData getIdcard() {
		return idcard;
	}
	public void setCoupon(MallCouponData coupon) {
		this.coupon = coupon;
	}
	public MallCouponData getCoupon() {
		return coupon;
	}
	public void setCouponItems(List<MallCouponItem> couponItems) {
		this.couponItems = couponItems;
	}
	public List<MallCouponItem> getCouponItems() {
		return couponItems;
	}
	public String getIdcardRule() {
		return idcardRule;
	}
	public void setIdcardRule(String idcardRule) {
		this.idcardRule = idcardRule;
	}
	public Long getRebate() {
		return rebate;
	}
	public void setRebate(Long rebate) {
		this.rebate = rebate;
	}
	public void setRebateData(MallFullRebateData rebateData) {
		this.rebateData = rebateData;
	}
	public MallFullRebateData getRebateData() {
		return rebateData;
	}
	public Integer getIdcardType() {
		return idcardType;
	}
	public void setIdcardType(Integer idcardType) {
		this.idcardType = idcardType;
	}
	public List<MallFullRebateItem> getRebateItems() {
		return rebateItems;
	}
	public void setRebateItems(List<MallFullRebateItem> rebateItems) {
		this.rebateItems = rebateItems;
	}
	public List<MallTradePayInfo> getSupportedPayInfos() {
		return supportedPayInfos;
	}
	public void setSupportedPayInfos(List<MallTradePayInfo> supportedPayInfos) {
		this.supportedPayInfos = supportedPayInfos;
	}

	public AdTip getAdTip() {
		return adTip;
	}

	public void setAdTip(AdTip adTip) {
		this.adTip = adTip;
	}

	public List<String> getCancelReasons() {
		return cancelReasons;
	}

	public void setCancelReasons(List<String> cancelReasons) {
		this.cancelReasons = cancelReasons;
	}
}
