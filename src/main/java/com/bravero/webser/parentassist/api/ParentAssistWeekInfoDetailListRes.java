/*
 * Response that lists ParentAssistWeekInfoDetail entries next to a separate count.
 */
package com.bravero.webser.parentassist.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class ParentAssistWeekInfoDetailListRes extends CommonRes {
	/**
	 * Set on its own and never derived from infoDetailList, so it may differ from that list's
	 * size.
	 */
	private Integer count;
	private List<ParentAssistWeekInfoDetail> infoDetailList;
	
	public Integer getCount() {
		return count;
	}
	
	public void setCount(Integer count) {
		this.count = count;
	}
	
	public List<ParentAssistWeekInfoDetail> getInfoDetailList() {
		return infoDetailList;
	}
	
	public void setInfoDetailList(List<ParentAssistWeekInfoDetail> infoDetailList) {
		this.infoDetailList = infoDetailList;
	}
	
}
