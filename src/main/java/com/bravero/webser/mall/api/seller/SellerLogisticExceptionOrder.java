/*
 * Extends SellerOrder with the exception-tracking state of a logistics order: two Integer status
 * values and the exception's add and update times. It inherits every SellerOrder member, so it can
 * be used wherever a SellerOrder is expected.
 */
package com.bravero.webser.mall.api.seller;

import java.util.Date;

public class SellerLogisticExceptionOrder extends SellerOrder {

	/**
	 * 异常订单状态
	 */
	private Integer exceptionStatus;
	/**
	 * A separate status from exceptionStatus; nothing here links their values.
	 */
	private Integer optStatus;
	
	/**
	 * 异常添加时间
	 */
	private Date exceptionAddTime;

	/**
	 * 异常更新时间
	 */
	private Date exceptionUpTime;

	public Integer getExceptionStatus() {
		return exceptionStatus;
	}

	public void setExceptionStatus(Integer exceptionStatus) {
		this.exceptionStatus = exceptionStatus;
	}

	public Integer getOptStatus() {
		return optStatus;
	}

	public void setOptStatus(Integer optStatus) {
		this.optStatus = optStatus;
	}

	public Date getExceptionAddTime() {
		return exceptionAddTime;
	}

	public void setExceptionAddTime(Date exceptionAddTime) {
		this.exceptionAddTime = exceptionAddTime;
	}

	public Date getExceptionUpTime() {
		return exceptionUpTime;
	}

	public void setExceptionUpTime(Date exceptionUpTime) {
		this.exceptionUpTime = exceptionUpTime;
	}
	
	
	
}
