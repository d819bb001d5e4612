/*
 * Holds per-baby detail counts as a Serializable bean: a relaveCount, ten acti*Count Integer
 * fields and a regTime string. Every Integer starts as null, and fillDefault is the one member
 * that sets them, all to zero at once. With no explicit serialVersionUID, the JVM derives one from
 * the class structure, so adding or removing a field changes it.
 */
package com.bravero.webser.system.bean;

import java.io.Serializable;

/**
 * 宝宝里程碑详情 
 *
 */
public class BabyKPIDetailInfo implements Serializable{
	
	private Integer relaveCount;

	private Integer acti0Count;
	private Integer acti1Count;
	private Integer acti5Count;
	private Integer acti10Count;
	
	private Integer acti20Count;
	private Integer acti50Count;
	private Integer acti100Count;
	private Integer acti200Count;
	
	private Integer acti500Count;
	private Integer acti1000Count;
	/**
	 * Kept as text, unlike the Date regTime in BabyKPIInfo; fillDefault does not touch it.
	 */
	private String regTime;

	public void setRelaveCount(Integer relaveCount) {
		this.relaveCount = relaveCount;
	}

	public Integer getRelaveCount() {
		return relaveCount;
	}

	public void setActi0Count(Integer acti0Count) {
		this.acti0Count = acti0Count;
	}

	public Integer getActi0Count() {
		return acti0Count;
	}

	public void setActi1Count(Integer acti1Count) {
		this.acti1Count = acti1Count;
	}

	public Integer getActi1Count() {
		return acti1Count;
	}

	public void setActi5Count(Integer acti5Count) {
		this.acti5Count = acti5Count;
	}

	public Integer getActi5Count() {
		return acti5Count;
	}

	public void setActi10Count(Integer acti10Count) {
		this.acti10Count = acti10Count;
	}

	public Integer getActi10Count() {
		return acti10Count;
	}

	public void setActi50Count(Integer acti50Count) {
		this.acti50Count = acti50Count;
	}

	public Integer getActi50Count() {
		return acti50Count;
	}

	public void setActi20Count(Integer acti20Count) {
		this.acti20Count = acti20Count;
	}

	public Integer getActi20Count() {
		return acti20Count;
	}

	public void setActi100Count(Integer acti100Count) {
		this.acti100Count = acti100Count;
	}

	public Integer getActi100Count() {
		return acti100Count;
	}

	public void setActi200Count(Integer acti200Count) {
		this.acti200Count = acti200Count;
	}

	public Integer getActi200Count() {
		return acti200Count;
	}

	public void setActi500Count(Integer acti500Count) {
		this.acti500Count = acti500Count;
	}

	public Integer getActi500Count() {
		return acti500Count;
	}

	public void setActi1000Count(Integer acti1000Count) {
		this.acti1000Count = acti1000Count;
	}

	public Integer getActi1000Count() {
		return acti1000Count;
	}
	
	/**
	 * Overwrites all eleven Integer counters with zero, including ones already set, so it has to
	 * run before the setters, not after; regTime is left as it is. Until this or the setters run,
	 * the counters are null, and unboxing one in arithmetic throws NullPointerException.
	 */
	public void fillDefault(){
		relaveCount = 0;
		acti0Count = 0;
		acti1Count = 0;
		acti5Count = 0;
		acti10Count = 0;
		acti20Count = 0;
		acti50Count = 0;
		acti100Count = 0;
		acti200Count = 0;
		acti500Count = 0;
		acti1000Count = 0;
	}

	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}

	public String getRegTime() {
		return regTime;
	}
}
