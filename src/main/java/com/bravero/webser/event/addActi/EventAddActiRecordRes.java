/*
 * Extends CommonRes with a BabyData and an EventAddActiRecord; both are plain references that stay
 * null until their setters run.
 */
package com.bravero.webser.event.addActi;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.commons.api.CommonRes;

public class EventAddActiRecordRes extends CommonRes {
	
	private BabyData babyData;
	private EventAddActiRecord record;
	
	public BabyData getBabyData() {
		return babyData;
	}
	public void setBabyData(BabyData babyData) {
		this.babyData = babyData;
	}
	public EventAddActiRecord getRecord() {
		return record;
	}
	public void setRecord(EventAddActiRecord record) {
		this.record = record;
	}

}
