/*
 * Holds the targeting conditions of a plan message as a serializable bean whose fields are set and
 * read without checks. Each range is kept as separate start and end fields, and nothing here makes
 * sure both are set or that start does not pass end.
 */
package com.bravero.webser.library.api;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class LibPlanRecommContentMsgTag implements Serializable{
    /**
     * The setter keeps the caller's list instance, so later changes to that list show through this
     * object.
     */
    private List<Integer> relationship;
    private String babyGender;// 宝宝性别
    
    private Integer babyAgeStart;// 宝宝年龄（月）
    private Integer babyAgeEnd;
    
    private Integer pregnancyStart;// 怀孕|月子
    private Integer pregnancyEnd;
    
    /**
     * Being a Set, it cannot hold the same area id twice.
     */
    private Set<Long> area;// 地区
    
	public List<Integer> getRelationship() {
		return relationship;
	}
	public void setRelationship(List<Integer> relationship) {
		this.relationship = relationship;
	}
	public String getBabyGender() {
		return babyGender;
	}
	public void setBabyGender(String babyGender) {
		this.babyGender = babyGender;
	}
	public Integer getBabyAgeStart() {
		return babyAgeStart;
	}
	public void setBabyAgeStart(Integer babyAgeStart) {
		this.babyAgeStart = babyAgeStart;
	}
	public Integer getBabyAgeEnd() {
		return babyAgeEnd;
	}
	public void setBabyAgeEnd(Integer babyAgeEnd) {
		this.babyAgeEnd = babyAgeEnd;
	}
	public Integer getPregnancyStart() {
		return pregnancyStart;
	}
	public void setPregnancyStart(Integer pregnancyStart) {
		this.pregnancyStart = pregnancyStart;
	}
	public Integer getPregnancyEnd() {
		return pregnancyEnd;
	}
	public void setPregnancyEnd(Integer pregnancyEnd) {
		this.pregnancyEnd = pregnancyEnd;
	}
	public Set<Long> getArea() {
		return area;
	}
	public void setArea(Set<Long> area) {
		this.area = area;
	}
    
    
}
