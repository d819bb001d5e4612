/*
 * Describes one week's entry for the weekly info views: the week number, a ParentTip and its list
 * of MCellItem cells, stored as plain Serializable fields.
 */
package com.bravero.webser.parentassist.api;

import com.dw.btime.dto.parentassist.ParentTip;
import com.bravero.webser.commons.api.cell.MCellItem;

import java.io.Serializable;
import java.util.List;

public class ParentAssistWeekInfoDetail implements Serializable {
	/**
	 * Boxed, so a detail without a week reads null, not 0.
	 */
	private Integer week;
	private ParentTip parentTip;
	private List<MCellItem> cellItems;
	
	public Integer getWeek() {
		return week;
	}
	
	public void setWeek(Integer week) {
		this.week = week;
	}
	
	public ParentTip getParentTip() {
		return parentTip;
	}
	
	public void setParentTip(ParentTip parentTip) {
		this.parentTip = parentTip;
	}
	
	public List<MCellItem> getCellItems() {
		return cellItems;
	}
	
	public void setCellItems(List<MCellItem> cellItems) {
		this.cellItems = cellItems;
	}
	
}
