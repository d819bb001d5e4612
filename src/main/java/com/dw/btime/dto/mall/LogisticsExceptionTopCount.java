/*
 * Serializable row of exception tallies tied to a sid and a seller name, holding three category
 * counts and an overall count, each settable on its own.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class LogisticsExceptionTopCount implements Serializable{

	private Integer logisticsExceptionOrderCount;
	/**
	 * allCount is stored separately; nothing here checks it against the sum of the three category
	 * counts, so whoever fills the row must set it.
	 */
	private Integer allCount;
	private Long sid;
	private String sellerName;
	private Integer timeoutOrderCount;
	private Integer takeExpressExceptionOrderCount;
	/**
	 * The timeout and take-express counts share field names with LogisticsExceptionCount, so
	 * values can be copied across by name.
	 */
	public Integer getTimeoutOrderCount() {
		return timeoutOrderCount;
	}
	public void setTimeoutOrderCount(Integer timeoutOrderCount) {
		this.timeoutOrderCount = timeoutOrderCount;
	}
	public Integer getTakeExpressExceptionOrderCount() {
		return takeExpressExceptionOrderCount;
	}
	public void setTakeExpressExceptionOrderCount(
			Integer takeExpressExceptionOrderCount) {
		this.takeExpressExceptionOrderCount = takeExpressExceptionOrderCount;
	}
	public Integer getLogisticsExceptionOrderCount() {
		return logisticsExceptionOrderCount;
	}
	public void setLogisticsExceptionOrderCount(Integer logisticsExceptionOrderCount) {
		this.logisticsExceptionOrderCount = logisticsExceptionOrderCount;
	}
	public Integer getAllCount() {
		return allCount;
	}
	public void setAllCount(Integer allCount) {
		this.allCount = allCount;
	}
	public Long getSid() {
		return sid;
	}
	public void setSid(Long sid) {
		this.sid = sid;
	}
	public String getSellerName() {
		return sellerName;
	}
	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}
	
}
