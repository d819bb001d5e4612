/*
 * Response carrying one ParentAssistWeekInfoDetail on top of CommonRes; the setter stores the
 * given object reference as is.
 */
package com.bravero.webser.parentassist.api;

import com.bravero.webser.commons.api.CommonRes;

public class ParentAssistWeekInfoDetailRes extends CommonRes {
	private ParentAssistWeekInfoDetail infoDetail;

	public ParentAssistWeekInfoDetail getInfoDetail() {
		return infoDetail;
	}

	public void setInfoDetail(ParentAssistWeekInfoDetail infoDetail) {
		this.infoDetail = infoDetail;
	}
	
}
