/*
 * Holds one summary row of baby figures as a Serializable bean: regTime as a Date and babyCount as
 * an Integer, while relaveCount and actiCount are Strings here, although BabyKPIDetailInfo keeps
 * its relaveCount as an Integer.
 */
package com.bravero.webser.system.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 宝宝里程碑 总体统计  
 *
 */
public class BabyKPIInfo implements Serializable{
	private Date regTime;
	private Integer babyCount;
	private String relaveCount;
	private String actiCount;
	public void setRegTime(Date regTime) {
		this.regTime = regTime;
	}
	public Date getRegTime() {
		return regTime;
	}
	public void setBabyCount(Integer babyCount) {
		this.babyCount = babyCount;
	}
	public Integer getBabyCount() {
		return babyCount;
	}
	public void setRelaveCount(String relaveCount) {
		this.relaveCount = relaveCount;
	}
	public String getRelaveCount() {
		return relaveCount;
	}
	public void setActiCount(String actiCount) {
		this.actiCount = actiCount;
	}
	public String getActiCount() {
		return actiCount;
	}
}
