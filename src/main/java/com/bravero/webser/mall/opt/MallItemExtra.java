/*
 * Holds extra per-item data keyed by numIId: a start and end month, a gender string, an order
 * value, an update time, a group of counters and the time they were counted. The counters come in
 * pairs: postNum, postViewUv, viewUv, clickUv and postSaleVol each have a recent counterpart. Each
 * getter and setter reads or writes its field directly, with no defaults or checks, so every field
 * stays null until a caller sets it.
 */
package com.bravero.webser.mall.opt;

import java.util.Date;

public class MallItemExtra {

	private Long numIId;
	
	/**
	 * startMonth and endMonth are independent boxed values, so nothing here keeps startMonth at or
	 * below endMonth or rejects null.
	 */
	private Integer startMonth;
	
	private Integer endMonth;
	
	private String gender;
	
	/**
	 * Stored as given; nothing in this class sorts by it or checks that it is unique.
	 */
	private Integer order;
	
	private Date updateTime;
	
	/**
	 * The counters are boxed Long and start null, so code that adds them, for example postNum +
	 * recentPostNum, must check for null first or unboxing throws a NullPointerException.
	 */
	private Long postNum;
	
	private Long postViewUv;
	
	private Long viewUv;
	
	private Long clickUv;
	
	/**
	 * The recent counters are set separately from their all-time pairs, and nothing here checks
	 * that a recent value stays at or below its all-time value.
	 */
	private Long recentPostNum;
	
	private Long recentPostViewUv;
	
	private Long recentViewUv;
	
	private Long recentClickUv;
	
	private Long recentPostSaleVol;
	
	private Long postSaleVol;
	
	/**
	 * countTime is separate from updateTime; the class never derives one from the other.
	 */
	private Date countTime;

	public Long getNumIId() {
		return numIId;
	}

	public void setNumIId(Long numIId) {
		this.numIId = numIId;
	}

	public Integer getStartMonth() {
		return startMonth;
	}

	public void setStartMonth(Integer startMonth) {
		this.startMonth = startMonth;
	}

	public Integer getEndMonth() {
		return endMonth;
	}

	public void setEndMonth(Integer endMonth) {
		this.endMonth = endMonth;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	/**
	 * Returns the stored Date itself, so a caller that mutates it also changes this object's
	 * value.
	 */
	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public Long getPostNum() {
		return postNum;
	}

	public void setPostNum(Long postNum) {
		this.postNum = postNum;
	}

	public Long getPostViewUv() {
		return postViewUv;
	}

	public void setPostViewUv(Long postViewUv) {
		this.postViewUv = postViewUv;
	}

	public Long getViewUv() {
		return viewUv;
	}

	public void setViewUv(Long viewUv) {
		this.viewUv = viewUv;
	}

	public Long getClickUv() {
		return clickUv;
	}

	public void setClickUv(Long clickUv) {
		this.clickUv = clickUv;
	}

	public Long getRecentPostNum() {
		return recentPostNum;
	}

	public void setRecentPostNum(Long recentPostNum) {
		this.recentPostNum = recentPostNum;
	}

	public Long getRecentPostViewUv() {
		return recentPostViewUv;
	}

	public void setRecentPostViewUv(Long recentPostViewUv) {
		this.recentPostViewUv = recentPostViewUv;
	}

	public Long getRecentViewUv() {
		return recentViewUv;
	}

	public void setRecentViewUv(Long recentViewUv) {
		this.recentViewUv = recentViewUv;
	}

	public Long getRecentClickUv() {
		return recentClickUv;
	}

	public void setRecentClickUv(Long recentClickUv) {
		this.recentClickUv = recentClickUv;
	}

	public Long getRecentPostSaleVol() {
		return recentPostSaleVol;
	}

	public void setRecentPostSaleVol(Long recentPostSaleVol) {
		this.recentPostSaleVol = recentPostSaleVol;
	}

	public Long getPostSaleVol() {
		return postSaleVol;
	}

	public void setPostSaleVol(Long postSaleVol) {
		this.postSaleVol = postSaleVol;
	}

	public Date getCountTime() {
		return countTime;
	}

	public void setCountTime(Date countTime) {
		this.countTime = countTime;
	}

	
	
}
