/*
 * Response built around one MallItemData and an EventTopic, plus applied, paid and free flags, an
 * oid and a trailQuantity.
 */
package com.bravero.webser.mall.api.sale;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.event.api.EventTopic;
import com.bravero.webser.mall.api.MallItemData;

public class SaleTrailHomeRes extends CommonRes {
	/**
	 * A fixed serialVersionUID keeps Java serialization from rejecting streams after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = 8252525943070772963L;
	private MallItemData item;
	private EventTopic topic;
	/**
	 * These flags are Boolean rather than boolean, so each can be null as well as true or false,
	 * and code that unboxes them must check for null first. oid and trailQuantity are boxed in the
	 * same way.
	 */
	private Boolean applied;
	private Boolean paid;
	private Long oid;
	private Boolean free;
	private Integer trailQuantity;
	
	public EventTopic getTopic() {
		return topic;
	}
	public void setTopic(EventTopic topic) {
		this.topic = topic;
	}
	public MallItemData getItem() {
		return item;
	}
	public void setItem(MallItemData item) {
		this.item = item;
	}
	
	public Boolean getApplied() {
		return applied;
	}
	public void setApplied(Boolean applied) {
		this.applied = applied;
	}
	public Boolean getPaid() {
		return paid;
	}
	public void setPaid(Boolean paid) {
		this.paid = paid;
	}
	public Long getOid() {
		return oid;
	}
	public void setOid(Long oid) {
		this.oid = oid;
	}
	public Boolean getFree() {
		return free;
	}
	public void setFree(Boolean free) {
		this.free = free;
	}
	public Integer getTrailQuantity() {
		return trailQuantity;
	}
	public void setTrailQuantity(Integer trailQuantity) {
		this.trailQuantity = trailQuantity;
	}
}
