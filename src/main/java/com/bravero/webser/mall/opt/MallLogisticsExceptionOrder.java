/*
 * Extends MallOrder with the fields needed to track a logistics exception on an order: a compare
 * time with a type flag for it, an exception status, an operation status, and the times the
 * exception was added and last updated. All six are boxed values with direct getters and setters,
 * so null means unset. No code here links compareTime to type or checks that the update time comes
 * after the add time.
 */
package com.bravero.webser.mall.opt;

import com.bravero.webser.mall.api.MallOrder;

import java.util.Date;

public class MallLogisticsExceptionOrder extends MallOrder{
	
	private Date compareTime;  // 用于比较超时时间
	
	private Integer type;   // 这个type是用来标记 compareTime 的情况的
	
	private Integer exceptionStatus; // 异常的状态
	
	private Integer optStatus;  //操作状态
	
	private Date exceptionAddTime; //添加异常时间
	
	private Date exceptionUpTime; //更新异常时间

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	/**
	 * Returns the stored Date reference, so changes made through it alter this object.
	 */
	public Date getCompareTime() {
		return compareTime;
	}

	public void setCompareTime(Date compareTime) {
		this.compareTime = compareTime;
	}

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
