/*
 * Holds aggregated figures for one card item: its id and type, a period label, and click, approve
 * and disapprove rates in three groups. The class only stores values set by callers; nothing here
 * computes a rate from counts or keeps the groups consistent with each other. It is Serializable
 * with a fixed serialVersionUID, and every member is a boxed type that may be null.
 */
package com.bravero.webser.parenting.opt;

import java.io.Serializable;

public class StatisParentingCardItemAggregationOpt implements Serializable {
	/**
	 * Declaring serialVersionUID fixes the stream version, so the JVM does not derive one from the
	 * class structure.
	 */
	private static final long serialVersionUID = 8519752561783558492L;
	private Long itemId; //组件项ID
	private Integer itemType; //组件项类型
	/**
	 * days is free text rather than a number or date range, so it is not parsed or validated here.
	 */
	private String days; //统计周期
	/**
	 * Rates are boxed Double; auto-unboxing a null one into double throws NullPointerException, so
	 * check for null before doing arithmetic.
	 */
	private Double clickRateRecent; //组件点击率(周期内整体)
	private Double approveRateRecent; //组件认可率
	private Double disapproveRateRecent; //组件不认可率
	private Double clickRatePeriod; //组件点击率(周期内平均)
	private Double approveRatePeriod; //组件认可率
	private Double disapproveRatePeriod; //组件不认可率
	/**
	 * The reference group matches the other two groups rate for rate, so each rate has three
	 * values side by side.
	 */
	private Double clickRateReference; //组件点击率(参照)
	private Double approveRateReference; //组件认可率
	private Double disapproveRateReference; //组件不认可率
	
	public Long getItemId() {
		return itemId;
	}
	public void setItemId(Long itemId) {
		this.itemId = itemId;
	}
	public Integer getItemType() {
		return itemType;
	}
	public void setItemType(Integer itemType) {
		this.itemType = itemType;
	}
	public String getDays() {
		return days;
	}
	public void setDays(String days) {
		this.days = days;
	}
	public Double getClickRateRecent() {
		return clickRateRecent;
	}
	public void setClickRateRecent(Double clickRateRecent) {
		this.clickRateRecent = clickRateRecent;
	}
	public Double getApproveRateRecent() {
		return approveRateRecent;
	}
	public void setApproveRateRecent(Double approveRateRecent) {
		this.approveRateRecent = approveRateRecent;
	}
	public Double getDisapproveRateRecent() {
		return disapproveRateRecent;
	}
	public void setDisapproveRateRecent(Double disapproveRateRecent) {
		this.disapproveRateRecent = disapproveRateRecent;
	}
	public Double getClickRatePeriod() {
		return clickRatePeriod;
	}
	public void setClickRatePeriod(Double clickRatePeriod) {
		this.clickRatePeriod = clickRatePeriod;
	}
	public Double getApproveRatePeriod() {
		return approveRatePeriod;
	}
	public void setApproveRatePeriod(Double approveRatePeriod) {
		this.approveRatePeriod = approveRatePeriod;
	}
	public Double getDisapproveRatePeriod() {
		return disapproveRatePeriod;
	}
	public void setDisapproveRatePeriod(Double disapproveRatePeriod) {
		this.disapproveRatePeriod = disapproveRatePeriod;
	}
	public Double getClickRateReference() {
		return clickRateReference;
	}
	public void setClickRateReference(Double clickRateReference) {
		this.clickRateReference = clickRateReference;
	}
	public Double getApproveRateReference() {
		return approveRateReference;
	}
	public void setApproveRateReference(Double approveRateReference) {
		this.approveRateReference = approveRateReference;
	}
	public Double getDisapproveRateReference() {
		return disapproveRateReference;
	}
	public void setDisapproveRateReference(Double disapproveRateReference) {
		this.disapproveRateReference = disapproveRateReference;
	}
}
