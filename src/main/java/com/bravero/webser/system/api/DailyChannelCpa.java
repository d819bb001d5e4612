/*
 * Serializable bean for one channel's daily entry: a recordDate, channel code, method label, click
 * count, ctr, cost and discount, each a nullable wrapper or String passed straight through its
 * accessors with no checks.
 */
package com.bravero.webser.system.api;

import java.io.Serializable;
import java.util.Date;

public class DailyChannelCpa implements Serializable {

	private Integer id;

	private Date recordDate;
	
	private Integer channel;

	/**
	 * This is a free-form String; no set of allowed values is enforced here.
	 */
	private String method;

	private Integer clickCount;

	/**
	 * ctr is stored as given and is not derived from clickCount, so changing one leaves the other
	 * as it was.
	 */
	private Float ctr;

	private Float cost;

	private Float discount;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Date getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(Date recordDate) {
		this.recordDate = recordDate;
	}

	public Integer getChannel() {
		return channel;
	}

	public void setChannel(Integer channel) {
		this.channel = channel;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMethod() {
		return this.method;
	}

	public void setClickCount(Integer clickCount) {
		this.clickCount = clickCount;
	}

	public Integer getClickCount() {
		return this.clickCount;
	}

	public void setCtr(Float ctr) {
		this.ctr = ctr;
	}

	public Float getCtr() {
		return this.ctr;
	}

	public void setCost(Float cost) {
		this.cost = cost;
	}

	public Float getCost() {
		return this.cost;
	}

	public void setDiscount(Float discount) {
		this.discount = discount;
	}

	public Float getDiscount() {
		return this.discount;
	}
}
