/*
 * Holds one row of target settings as twelve String fields with plain getters and setters and no
 * logic between them. Nothing is initialised or validated, so each getter returns null until its
 * setter runs, and after that it returns exactly what was last set. Callers fill the object
 * through the setters and read it back through the getters, in any order.
 */
package com.bravero.webser.parenting.opt;

public class ParentingTargetExportOpt {
	/**
	 * Every value, including age and logic, is kept as text, so numbers or codes have to be turned
	 * into strings before they are set here.
	 */
	private String age;
	private String gender;
	private String premature;
	private String season;
	private String relation;
	private String areaTitle;
	private String logic;
	private String milestone;
	private String festival;
	private String specialDay;
	private String viscosity;
	private String black;
	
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
	public String getPremature() {
		return premature;
	}
	public void setPremature(String premature) {
		this.premature = premature;
	}
	public String getSeason() {
		return season;
	}
	public void setSeason(String season) {
		this.season = season;
	}
	public String getRelation() {
		return relation;
	}
	public void setRelation(String relation) {
		this.relation = relation;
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
	public String getSpecialDay() {
		return specialDay;
	}
	public void setSpecialDay(String specialDay) {
		this.specialDay = specialDay;
	}
	public String getViscosity() {
		return viscosity;
	}
	public void setViscosity(String viscosity) {
		this.viscosity = viscosity;
	}
	public String getBlack() {
		return black;
	}
	public void setBlack(String black) {
		this.black = black;
	}
}
