/*
 * Response summarizing settlement items by category: income, outgoing, order revise and seller
 * revise, each as a Long amount paired with an Integer count, plus an overall settlemtentCount.
 * Every value is set independently by callers; nothing here computes one value from another.
 */
package com.bravero.webser.mall.api.seller;

import com.bravero.webser.commons.api.CommonRes;

public class SellerSettlementItemCountRes extends CommonRes {
	
	/**
	 * Amounts are Long and counts are Integer; each pair shares a prefix, such as income with
	 * incomeCount, and both must be set together for a consistent summary.
	 */
	private Long income;
	private Integer incomeCount;
	
	private Long outgoing;
	private Integer outgoingCount;
	
	private Long orderRevise;
	private Integer orderReviseCount;
	
	private Long sellerRevise;
	private Integer sellerReviseCount;
	
	/**
	 * Not derived from the four category counts; whether it equals their sum is up to whoever
	 * fills this response.
	 */
	private Integer settlemtentCount;

	
	
	public Long getIncome() {
		return income;
	}

	public void setIncome(Long income) {
		this.income = income;
	}

	public Integer getIncomeCount() {
		return incomeCount;
	}

	public void setIncomeCount(Integer incomeCount) {
		this.incomeCount = incomeCount;
	}

	public Long getOutgoing() {
		return outgoing;
	}

	public void setOutgoing(Long outgoing) {
		this.outgoing = outgoing;
	}

	public Integer getOutgoingCount() {
		return outgoingCount;
	}

	public void setOutgoingCount(Integer outgoingCount) {
		this.outgoingCount = outgoingCount;
	}

	public Long getOrderRevise() {
		return orderRevise;
	}

	public void setOrderRevise(Long orderRevise) {
		this.orderRevise = orderRevise;
	}

	public Integer getOrderReviseCount() {
		return orderReviseCount;
	}

	public void setOrderReviseCount(Integer orderReviseCount) {
		this.orderReviseCount = orderReviseCount;
	}

	public Long getSellerRevise() {
		return sellerRevise;
	}

	public void setSellerRevise(Long sellerRevise) {
		this.sellerRevise = sellerRevise;
	}

	public Integer getSellerReviseCount() {
		return sellerReviseCount;
	}

	public void setSellerReviseCount(Integer sellerReviseCount) {
		this.sellerReviseCount = sellerReviseCount;
	}

	public Integer getSettlemtentCount() {
		return settlemtentCount;
	}

	public void setSettlemtentCount(Integer settlemtentCount) {
		this.settlemtentCount = settlemtentCount;
	}
	

}
