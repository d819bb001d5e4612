/*
 * Response holding one AwardRecord on top of CommonRes; the record stays null until set.
 */
package com.bravero.webser.event.award;

import com.bravero.webser.commons.api.CommonRes;

public class AwardRecordRes extends CommonRes {

	private AwardRecord record;

	public AwardRecord getRecord() {
		return record;
	}

	public void setRecord(AwardRecord record) {
		this.record = record;
	}
	
}
