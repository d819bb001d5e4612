/*
 * Plain holder of per-record sales counters and amounts, keyed by numIId and bzTime; every field
 * is a nullable Long or Date, read and written straight through its accessor, with no derivation
 * between fields. Unlike several sibling classes it does not implement Serializable.
 */
package com.bravero.webser.statis.opt;

import java.util.Date;

public class StaticsSaleItemAnalytics {
	private Long numIId;
	/**
	 * 交易次数
	 */
	private Long postNum;
	/**
	 * Underscore field names carry through to the accessors, so the bean properties are post_uv,
	 * view_uv and click_uv, and any name-based mapping depends on that spelling.
	 */
	private Long post_uv;
	/**
	 * 商品访问人次
	 */
	private Long view_uv;
	/**
	 * 商品点击人次
	 */
	private Long click_uv;
	/**
	 * The getter returns this same Date instance and the setter stores the one it is given, so
	 * changing it after either call changes the stored value.
	 */
	private Date bzTime;
	/**
	 * 成交笔数
	 */
	private Long saleVolume;
	/**
	 * 拍后未付款金额
	 */
	private Long regretAmount;
	/**
	 * 拍后未付款笔数
	 */
	private Long regretNum;
	/**
	 * 售后金额
	 */
	private Long afterSaleAmount;
	
	/**
	 * 售后笔数
	 */
	private Long afterSaleNum;
	
	public Date getBzTime() {
		return bzTime;
	}
	public void setBzTime(Date bzTime) {
		this.bzTime = bzTime;
	}
	public Long getNumIId() {
		return numIId;
	}
	public void setNumIId(Long numIId) {
		this.numIId = numIId;
	}
	public Long getPostNum() {
		return postNum;
	}
	public void setPostNum(Long postNum) {
		this.postNum = postNum;
	}
	public Long getPost_uv() {
		return post_uv;
	}
	public void setPost_uv(Long post_uv) {
		this.post_uv = post_uv;
	}
	public Long getView_uv() {
		return view_uv;
	}
	public void setView_uv(Long view_uv) {
		this.view_uv = view_uv;
	}
	public Long getClick_uv() {
		return click_uv;
	}
	public void setClick_uv(Long click_uv) {
		this.click_uv = click_uv;
	}
	public Long getSaleVolume() {
		return saleVolume;
	}
	public void setSaleVolume(Long saleVolume) {
		this.saleVolume = saleVolume;
	}
	public Long getRegretNum() {
		return regretNum;
	}
	public void setRegretNum(Long regretNum) {
		this.regretNum = regretNum;
	}
	public Long getRegretAmount() {
		return regretAmount;
	}
	public void setRegretAmount(Long regretAmount) {
		this.regretAmount = regretAmount;
	}
	public Long getAfterSaleNum() {
		return afterSaleNum;
	}
	public void setAfterSaleNum(Long afterSaleNum) {
		this.afterSaleNum = afterSaleNum;
	}
	public Long getAfterSaleAmount() {
		return afterSaleAmount;
	}
	public void setAfterSaleAmount(Long afterSaleAmount) {
		this.afterSaleAmount = afterSaleAmount;
	}

}
