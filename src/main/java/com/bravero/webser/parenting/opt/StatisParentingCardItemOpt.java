/*
 * Holds per-item statistics for one card item over a span: counts of views, clicks and approving
 * users, plus click, approve and disapprove rates and an expect value. Every field is a boxed type
 * set by callers, and no rate is derived from the counts inside this class.
 */
package com.bravero.webser.parenting.opt;

import java.io.Serializable;

public class StatisParentingCardItemOpt implements Serializable {
	private static final long serialVersionUID = 518896629295407760L;
	private Long itemId; //组件项ID
	private Integer itemType; //组件项类型
	/**
	 * span is an Integer with no range check; any value, including null or a negative number, is
	 * stored.
	 */
	private Integer span; //范围
	private Long viewCountNum; //曝光量
	private Long viewUserNum; //曝光人数
	private Long clickCountNum; //点击量
	private Long clickUserNum; //点击人数
	/**
	 * Rates are stored as Double, whereas the export classes in this package keep their rates as
	 * String.
	 */
	private Double clickRate; //点击率
	private Double approveRate; //认可率
	private Double disapproveRate; //不认可率
	/**
	 * expect has no comment and is not computed here; it is a Double that is set and returned
	 * unchanged.
	 */
	private Double expect;
	/**
	 * approveUserNum is declared after expect and stands alone; this class has no count of
	 * disapproving users.
	 */
	private Long approveUserNum; //认可人数
	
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
	public Integer getSpan() {
		return span;
	}
	public void setSpan(Integer span) {
		this.span = span;
	}
	public Long getViewCountNum() {
		return viewCountNum;
	}
	public void setViewCountNum(Long viewCountNum) {
		this.viewCountNum = viewCountNum;
	}
	public Long getViewUserNum() {
		return viewUserNum;
	}
	public void setViewUserNum(Long viewUserNum) {
		this.viewUserNum = viewUserNum;
	}
	public Long getClickCountNum() {
		return clickCountNum;
	}
	public void setClickCountNum(Long clickCountNum) {
		this.clickCountNum = clickCountNum;
	}
	public Long getClickUserNum() {
		return clickUserNum;
	}
	public void setClickUserNum(Long clickUserNum) {
		this.clickUserNum = clickUserNum;
	}
	public Double getClickRate() {
		return clickRate;
	}
	public void setClickRate(Double clickRate) {
		this.clickRate = clickRate;
	}
	public Double getApproveRate() {
		return approveRate;
	}
	public void setApproveRate(Double approveRate) {
		this.approveRate = approveRate;
	}
	public Double getDisapproveRate() {
		return disapproveRate;
	}
	public void setDisapproveRate(Double disapproveRate) {
		this.disapproveRate = disapproveRate;
	}
	public Double getExpect() {
		return expect;
	}
	public void setExpect(Double expect) {
		this.expect = expect;
	}
	public Long getApproveUserNum() {
		return approveUserNum;
	}
	public void setApproveUserNum(Long approveUserNum) {
		this.approveUserNum = approveUserNum;
	}
}
