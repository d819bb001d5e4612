/*
 * Response holding two separate lists, EventTreeUserAwardSerial entries and AwardResult entries,
 * on top of CommonRes.
 */
package com.bravero.webser.event.generic;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.event.award.AwardResult;

import java.util.List;

public class EventTreeUserAwardSerialListRes extends CommonRes {
	/**
	 * Both lists are stored by reference and not matched by index; either may be null.
	 */
	private List<EventTreeUserAwardSerial> list;
	private List<AwardResult> results;

	
	public List<AwardResult> getResults() {
		return results;
	}

	public void setResults(List<AwardResult> results) {
		this.results = results;
	}

	public List<EventTreeUserAwardSerial> getList() {
		return list;
	}

	public void setList(List<EventTreeUserAwardSerial> list) {
		this.list = list;
	}
	
}
