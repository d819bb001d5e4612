/*
 * Extends ActivityItem with four nullable extras: the Long values bid and owner and the Dates
 * actiTime and delTime, each reached through a plain getter and setter.
 */
package com.bravero.webser.activity.opt;

import com.dw.btime.dto.activity.ActivityItem;

import java.util.Date;

public class ActivityItemDtl extends ActivityItem {

	/**
	 * This is the fixed stream version used by Java serialization when the ActivityItem supertype
	 * is Serializable, so compatible field changes leave earlier serialized items readable.
	 */
	private static final long serialVersionUID = 7497514599279908965L;
	
	private Long bid;
	private Date actiTime;
	private Date delTime;
	private Long owner;

	public Long getBid() {
		return bid;
	}

	public void setBid(Long bid) {
		this.bid = bid;
	}

	public Date getActiTime() {
		return actiTime;
	}

	/**
	 * The Date is stored as the caller's own object, so changing it later also changes this item.
	 */
	public void setActiTime(Date actiTime) {
		this.actiTime = actiTime;
	}

	public Date getDelTime() {
		return delTime;
	}

	public void setDelTime(Date delTime) {
		this.delTime = delTime;
	}

	public Long getOwner() {
		return owner;
	}

	public void setOwner(Long owner) {
		this.owner = owner;
	}
	
}
