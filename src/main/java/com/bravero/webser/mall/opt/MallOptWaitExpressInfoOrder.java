/*
 * Serializable per-provider tally of orders awaiting shipment info. It holds a provider name and
 * sid, an order count, a waiting-to-send count, three peiHuo stage counts, and three over
 * counters. The three over counters are the only fields with a default.
 */
package com.bravero.webser.mall.opt;

import java.io.Serializable;

public class MallOptWaitExpressInfoOrder implements Serializable{

	private String providerName;
	
	/**
	 * Set independently of the stage counts; nothing here checks that it equals their sum.
	 */
	private Integer orderCount;
	
	private Integer waitSendCount;
	
	private Integer peiHuoIngCount;
	
	private Integer peiHuodoneCount;
	
	/**
	 * 配货等待
	 */
	private Integer peiHuoWaitCount;
	
	/**
	 * over2, over4 and over120 start at 0, while the other counts start null. For example,
	 * getOver2() on a new object returns 0, but getOrderCount() returns null and throws on
	 * unboxing if added to.
	 */
	private Integer over2 = 0;
	
	private Integer over4 = 0;
	
	private Integer over120 = 0;  
		
	private Long sid;

	/**
	 * The over120 accessors sit ahead of the others but work the same way.
	 */
	public Integer getOver120() {
		return over120;
	}

	/**
	 * Accepts null, which replaces the 0 default.
	 */
	public void setOver120(Integer over120) {
		this.over120 = over120;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public Integer getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(Integer orderCount) {
		this.orderCount = orderCount;
	}

	public Integer getWaitSendCount() {
		return waitSendCount;
	}

	public void setWaitSendCount(Integer waitSendCount) {
		this.waitSendCount = waitSendCount;
	}

	public Integer getPeiHuoIngCount() {
		return peiHuoIngCount;
	}

	public void setPeiHuoIngCount(Integer peiHuoIngCount) {
		this.peiHuoIngCount = peiHuoIngCount;
	}

	public Integer getPeiHuodoneCount() {
		return peiHuodoneCount;
	}

	public void setPeiHuodoneCount(Integer peiHuodoneCount) {
		this.peiHuodoneCount = peiHuodoneCount;
	}

	public Integer getPeiHuoWaitCount() {
		return peiHuoWaitCount;
	}

	public void setPeiHuoWaitCount(Integer peiHuoWaitCount) {
		this.peiHuoWaitCount = peiHuoWaitCount;
	}

	public Integer getOver2() {
		return over2;
	}

	public void setOver2(Integer over2) {
		this.over2 = over2;
	}

	public Integer getOver4() {
		return over4;
	}

	public void setOver4(Integer over4) {
		this.over4 = over4;
	}

	public Long getSid() {
		return sid;
	}

	public void setSid(Long sid) {
		this.sid = sid;
	}
	
	
}
