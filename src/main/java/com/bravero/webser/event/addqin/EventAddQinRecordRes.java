/*
 * Extends CommonRes with a BabyData, two award counts and an EventAddQinRecord, all plain nullable
 * fields with direct accessors and no checks.
 */
package com.bravero.webser.event.addqin;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.commons.api.CommonRes;

public class EventAddQinRecordRes extends CommonRes {
	private BabyData babyData;
	/**
	 * The award counts are Integer wrappers, so null means not set rather than zero; unboxing a
	 * null count to int throws NullPointerException.
	 */
	private Integer award1Count;
	private Integer award2Count;
	private EventAddQinRecord record;
	public BabyData getBabyData() {
		return babyData;
	}
	public void setBabyData(BabyData babyData) {
		this.babyData = babyData;
	}
	public Integer getAward1Count() {
		return award1Count;
	}
	public void setAward1Count(Integer award1Count) {
		this.award1Count = award1Count;
	}
	public Integer getAward2Count() {
		return award2Count;
	}
	public void setAward2Count(Integer award2Count) {
		this.award2Count = award2Count;
	}
	public EventAddQinRecord getRecord() {
		return record;
	}
	public void setRecord(EventAddQinRecord record) {
		this.record = record;
	}
	
}
