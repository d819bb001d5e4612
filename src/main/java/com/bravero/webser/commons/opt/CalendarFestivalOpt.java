/*
 * Serializable bean for one calendar day, pairing lunar year, month and day with solar year, month
 * and day, plus stem-branch text for the year, month and day, festivals, a solar term, a weekday,
 * a display color and today and leap flags. It holds no logic, since every accessor reads or
 * writes exactly one field.
 */
package com.bravero.webser.commons.opt;

import java.io.Serializable;

public class CalendarFestivalOpt implements Serializable {

	private static final long serialVersionUID = 3600377811878535237L;

	private Integer lMonth;//当前农历月
	
	private Integer lDay;//当前农历天
	
	private String cYear;//对应干支纪年
	
	private String cMonth;//对应干支纪月
	
	private String cDay;//对应干支纪日
	
	private String color;//对应显示颜色
	
	private String lunarFestival; //农历节日

	private String solarFestival;//阳历节日

	private String solarTerms;//节气
	
	/**
	 * week is free text, not a number.
	 */
	private String week;
	
	private Boolean isToday;
	
	private Integer lYear;
	
	/**
	 * The s fields are Integer, so an unset year, month or day is null rather than 0.
	 */
	private Integer sYear;
	
	private Integer sMonth;
	
	private Integer sDay;
	
	private Boolean isLeap;

	/**
	 * The accessor names keep the field's lowercase first letter after get or set, so cDay maps to
	 * getcDay and setcDay.
	 */
	public String getcDay() {
		return cDay;
	}

	public void setcDay(String cDay) {
		this.cDay = cDay;
	}

	public String getcMonth() {
		return cMonth;
	}

	public void setcMonth(String cMonth) {
		this.cMonth = cMonth;
	}

	public String getcYear() {
		return cYear;
	}

	public void setcYear(String cYear) {
		this.cYear = cYear;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	/**
	 * The Boolean fields isLeap and isToday are exposed as getLeap/setLeap and getToday/setToday,
	 * so JavaBean tools see properties named leap and today, not isLeap or isToday.
	 */
	public Boolean getLeap() {
		return isLeap;
	}

	public void setLeap(Boolean isLeap) {
		this.isLeap = isLeap;
	}

	public Boolean getToday() {
		return isToday;
	}

	public void setToday(Boolean isToday) {
		this.isToday = isToday;
	}

	public Integer getlDay() {
		return lDay;
	}

	public void setlDay(Integer lDay) {
		this.lDay = lDay;
	}

	public Integer getlMonth() {
		return lMonth;
	}

	public void setlMonth(Integer lMonth) {
		this.lMonth = lMonth;
	}

	public Integer getlYear() {
		return lYear;
	}

	public void setlYear(Integer lYear) {
		this.lYear = lYear;
	}

	public String getLunarFestival() {
		return lunarFestival;
	}

	public void setLunarFestival(String lunarFestival) {
		this.lunarFestival = lunarFestival;
	}

	public Integer getsDay() {
		return sDay;
	}

	public void setsDay(Integer sDay) {
		this.sDay = sDay;
	}

	public Integer getsMonth() {
		return sMonth;
	}

	public void setsMonth(Integer sMonth) {
		this.sMonth = sMonth;
	}

	public Integer getsYear() {
		return sYear;
	}

	public void setsYear(Integer sYear) {
		this.sYear = sYear;
	}

	public String getSolarFestival() {
		return solarFestival;
	}

	public void setSolarFestival(String solarFestival) {
		this.solarFestival = solarFestival;
	}

	public String getSolarTerms() {
		return solarTerms;
	}

	public void setSolarTerms(String solarTerms) {
		this.solarTerms = solarTerms;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}
	
}
