/*
 * Holds one row of task figures over a span. It has the same descriptive and targeting fields as
 * the day export class, but a single set of counts and rates instead of separate weekly and
 * monthly ones. All members are plain properties; no value is computed, checked or defaulted, so
 * each getter returns null until its setter runs. Rates are preformatted Strings, while user
 * counts are Long.
 */
package com.bravero.webser.parenting.opt;

import java.util.Date;

public class ParentingTaskSpanStatisExportOpt {
	/**
	 * bizDay is a mutable java.util.Date; the getter returns the stored instance and the setter
	 * keeps the caller's, so calling setTime on either side changes the value held here.
	 */
	private Date bizDay;
	private Long taskId;
	private String status;
	private String title;
	private String content;
	private String type;
	private String extendKey;
	private String associationTitle;
	private String associationItemTitle;
	private String associationUrl;
	private String time;
	/**
	 * priority is a boxed Integer, so unboxing it while it is null throws NullPointerException.
	 */
	private Integer priority;
	private String age;
	private String gender;
	/**
	 * relation is declared before season and areaTitle, unlike in the day export class; field
	 * order changes nothing about how the accessors behave.
	 */
	private String relation;
	private String season;
	private String areaTitle;
	private String logic;
	private String milestone;
	private String festival;
	/**
	 * viewUserNum and clickUserNum carry no week or month suffix; this class has one count pair
	 * and one rate pair.
	 */
	private Long viewUserNum;
	private Long clickUserNum;
	private String clickRate;
	private String approveRate;
	/**
	 * The average rates are set independently of clickRate and approveRate, and nothing here ties
	 * them to each other.
	 */
	private String clickRateAvg;
	private String approveRateAvg;
	
	/**
	 * Accessors follow the declaration order, and each is a direct read or write of a single
	 * field.
	 */
	public Date getBizDay() {
		return bizDay;
	}
	public void setBizDay(Date bizDay) {
		this.bizDay = bizDay;
	}
	public Long getTaskId() {
		return taskId;
	}
	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getExtendKey() {
		return extendKey;
	}
	public void setExtendKey(String extendKey) {
		this.extendKey = extendKey;
	}
	public String getAssociationTitle() {
		return associationTitle;
	}
	public void setAssociationTitle(String associationTitle) {
		this.associationTitle = associationTitle;
	}
	public String getAssociationItemTitle() {
		return associationItemTitle;
	}
	public void setAssociationItemTitle(String associationItemTitle) {
		this.associationItemTitle = associationItemTitle;
	}
	/**
	 * associationUrl is stored exactly as given; its format is not checked.
	 */
	public String getAssociationUrl() {
		return associationUrl;
	}
	public void setAssociationUrl(String associationUrl) {
		this.associationUrl = associationUrl;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public Integer getPriority() {
		return priority;
	}
	public void setPriority(Integer priority) {
		this.priority = priority;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getRelation() {
		return relation;
	}
	public void setRelation(String relation) {
		this.relation = relation;
	}
	public String getSeason() {
		return season;
	}
	public void setSeason(String season) {
		this.season = season;
	}
	public String getAreaTitle() {
		return areaTitle;
	}
	public void setAreaTitle(String areaTitle) {
		this.areaTitle = areaTitle;
	}
	public String getLogic() {
		return logic;
	}
	public void setLogic(String logic) {
		this.logic = logic;
	}
	public String getMilestone() {
		return milestone;
	}
	public void setMilestone(String milestone) {
		this.milestone = milestone;
	}
	public String getFestival() {
		return festival;
	}
	public void setFestival(String festival) {
		this.festival = festival;
	}
	public Long getViewUserNum() {
		return viewUserNum;
	}
	public void setViewUserNum(Long viewUserNum) {
		this.viewUserNum = viewUserNum;
	}
	public Long getClickUserNum() {
		return clickUserNum;
	}
	public void setClickUserNum(Long clickUserNum) {
		this.clickUserNum = clickUserNum;
	}
	public String getClickRate() {
		return clickRate;
	}
	public void setClickRate(String clickRate) {
		this.clickRate = clickRate;
	}
	public String getApproveRate() {
		return approveRate;
	}
	public void setApproveRate(String approveRate) {
		this.approveRate = approveRate;
	}
	public String getClickRateAvg() {
		return clickRateAvg;
	}
	public void setClickRateAvg(String clickRateAvg) {
		this.clickRateAvg = clickRateAvg;
	}
	public String getApproveRateAvg() {
		return approveRateAvg;
	}
	public void setApproveRateAvg(String approveRateAvg) {
		this.approveRateAvg = approveRateAvg;
	}
}
