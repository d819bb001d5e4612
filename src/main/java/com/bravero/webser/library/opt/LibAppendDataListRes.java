/*
 * Response wrapper that adds a list of LibAppendData entries to the common response fields
 * inherited from CommonRes.
 */
package com.bravero.webser.library.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class LibAppendDataListRes extends CommonRes {
	
	/**
	 * The field has package access, so classes in this package can read or replace it without
	 * going through the accessors.
	 */
	List<LibAppendData> appendList;

	public List<LibAppendData> getAppendList() {
		return appendList;
	}

	public void setAppendList(List<LibAppendData> appendList) {
		this.appendList = appendList;
	}
	
}
