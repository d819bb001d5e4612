/*
 * Holds sales figures for one course id over a span: sale count, buyer count and payment total,
 * all boxed and all set by callers.
 */
package com.bravero.webser.parenting.opt;

import java.io.Serializable;

public class StatisParentingCardSaleOpt implements Serializable {
	private static final long serialVersionUID = 4664387757251401670L;
	private Long courseid; //商品ID
	private Integer span; //范围
	private Long saleCountNum; //销量
	private Long saleUserNum; //销售人数
	/**
	 * payment is a Float, which keeps about seven significant decimal digits.
	 */
	private Float payment; //销售额(元)
	public Integer getSpan() {
		return span;
	}
	public void setSpan(Integer span) {
		this.span = span;
	}
	public Long getSaleCountNum() {
		return saleCountNum;
	}
	public void setSaleCountNum(Long saleCountNum) {
		this.saleCountNum = saleCountNum;
	}
	public Long getSaleUserNum() {
		return saleUserNum;
	}
	public void setSaleUserNum(Long saleUserNum) {
		this.saleUserNum = saleUserNum;
	}
	public Float getPayment() {
		return payment;
	}
	public void setPayment(Float payment) {
		this.payment = payment;
	}
	/**
	 * The courseid accessors come after all the others, although the field is declared first.
	 */
	public Long getCourseid() {
		return courseid;
	}
	public void setCourseid(Long courseid) {
		this.courseid = courseid;
	}
}
