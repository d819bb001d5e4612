/*
 * Serializable value holding a period number, an eat type number and the period's display name,
 * carried in LibFood's eatStatusList. No codes or ranges are checked, so any Integer, including
 * null, is accepted.
 */
package com.bravero.webser.library.api;

import java.io.Serializable;

public class EatStatus implements Serializable{

	private Integer period;
	private Integer eatType;
	private String periodName;
	public Integer getPeriod() {
		return period;
	}
	public void setPeriod(Integer period) {
		this.period = period;
	}
	public Integer getEatType() {
		return eatType;
	}
	public void setEatType(Integer eatType) {
		this.eatType = eatType;
	}
	public String getPeriodName() {
		return periodName;
	}
	public void setPeriodName(String periodName) {
		this.periodName = periodName;
	}
	
	
}
