/*
 * Holds one day's row for a task: its descriptive fields, its targeting fields, and weekly,
 * monthly and average figures. Every field is a plain property and none is derived from another;
 * counts are Long, rates are already formatted as String, and nothing is computed or checked here.
 * Each getter returns null until its setter runs. The accessors are ordered differently from the
 * fields, with the monthly block before the weekly one, which has no effect on behaviour.
 */
package com.bravero.webser.parenting.opt;

public class ParentingTaskDayStatisExportOpt {
	/**
	 * The day is kept as a String, unlike the Date used by the span export class in this package,
	 * so any date formatting has to happen before it is set.
	 */
	private String day;
	/**
	 * taskId and priority are boxed types; unboxing either into a long or int while it is still
	 * null throws NullPointerException.
	 */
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
	private Integer priority;
	private String age;
	private String gender;
	private String season;
	private String areaTitle;
	private String relation;
	/**
	 * logic and milestone are plain text here, whereas ParentingTargetMilestone holds logic as
	 * Integer and milestone as a list.
	 */
	private String logic;
	private String milestone;
	private String festival;
	/**
	 * The weekly block pairs Long user counts with String rates; because the rates are already
	 * text, they cannot be summed or compared as numbers without parsing.
	 */
	private Long viewUserNumWeek;
	private Long clickUserNumWeek;
	private String clickRateWeek;
	private String approveRateWeek;
	/**
	 * The two average rates carry no week or month suffix and sit between the weekly and monthly
	 * blocks.
	 */
	private String clickRateAvg;
	private String approveRateAvg;
	/**
	 * The monthly block mirrors the weekly one field for field: two Long counts and two String
	 * rates.
	 */
	private Long viewUserNumMonth;
	private Long clickUserNumMonth;
	private String clickRateMonth;
	private String approveRateMonth;
	/**
	 * Each accessor that follows reads or writes one field directly, with no copying, trimming or
	 * null check.
	 */
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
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
	public Long getViewUserNumMonth() {
		return viewUserNumMonth;
	}
	public void setViewUserNumMonth(Long viewUserNumMonth) {
		this.viewUserNumMonth = viewUserNumMonth;
	}
	public Long getClickUserNumMonth() {
		return clickUserNumMonth;
	}
	public void setClickUserNumMonth(Long clickUserNumMonth) {
		this.clickUserNumMonth = clickUserNumMonth;
	}
	public String getClickRateMonth() {
		return clickRateMonth;
	}
	public void setClickRateMonth(String clickRateMonth) {
		this.clickRateMonth = clickRateMonth;
	}
	public String getApproveRateMonth() {
		return approveRateMonth;
	}
	public void setApproveRateMonth(String approveRateMonth) {
		this.approveRateMonth = approveRateMonth;
	}
	public Long getViewUserNumWeek() {
		return viewUserNumWeek;
	}
	public void setViewUserNumWeek(Long viewUserNumWeek) {
		this.viewUserNumWeek = viewUserNumWeek;
	}
	public Long getClickUserNumWeek() {
		return clickUserNumWeek;
	}
	public void setClickUserNumWeek(Long clickUserNumWeek) {
		this.clickUserNumWeek = clickUserNumWeek;
	}
	public String getClickRateWeek() {
		return clickRateWeek;
	}
	public void setClickRateWeek(String clickRateWeek) {
		this.clickRateWeek = clickRateWeek;
	}
	public String getApproveRateWeek() {
		return approveRateWeek;
	}
	public void setApproveRateWeek(String approveRateWeek) {
		this.approveRateWeek = approveRateWeek;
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
