/*
 * Serializable set of audience targeting criteria: a relative code and gender, pregnancy,
 * pre-pregnancy and baby age ranges, baby gender, an area selection and a device type. Each field
 * is a nullable boxed value or reference, read and written through a plain getter and setter, with
 * no checks or derived values linking one field to another.
 */
package com.bravero.webser.ad.opt;

import java.io.Serializable;
import java.util.List;

/**
 * 定向信息
 */
public class TargetInfo implements Serializable {

	private Integer relative;
	private String relativeGender;
	/**
	 * Each start/end pair is two independent Integers, so either bound may be null and the setters
	 * accept any pair, including a start above its end.
	 */
	private Integer pregStartWeek; // 怀孕周龄最小值
	private Integer pregEndWeek; // 怀孕周龄最大值
	private Integer preStartMonth; // 备孕月龄最小值
	private Integer preEndMonth; // 备孕月龄最大值
	private Integer babyStartMonth; // 宝宝月龄最小值
	private Integer babyEndMonth; // 宝宝月龄最大值
	private String babyGender;
	/**
	 * The area selection is held three ways, as ids, a JSON string and titles; nothing here keeps
	 * them in step, so changing one leaves the others as they were.
	 */
	private List<Long> areaIdList;
    private String areaListJson;
    private List<String> areaTitleList;
    private Integer deviceType;
    
    
	public Integer getRelative() {
		return relative;
	}
	public void setRelative(Integer relative) {
		this.relative = relative;
	}
	public String getRelativeGender() {
		return relativeGender;
	}
	public void setRelativeGender(String relativeGender) {
		this.relativeGender = relativeGender;
	}
	public Integer getPregStartWeek() {
		return pregStartWeek;
	}
	public void setPregStartWeek(Integer pregStartWeek) {
		this.pregStartWeek = pregStartWeek;
	}
	public Integer getPregEndWeek() {
		return pregEndWeek;
	}
	public void setPregEndWeek(Integer pregEndWeek) {
		this.pregEndWeek = pregEndWeek;
	}
	public Integer getPreStartMonth() {
		return preStartMonth;
	}
	public void setPreStartMonth(Integer preStartMonth) {
		this.preStartMonth = preStartMonth;
	}
	public Integer getPreEndMonth() {
		return preEndMonth;
	}
	public void setPreEndMonth(Integer preEndMonth) {
		this.preEndMonth = preEndMonth;
	}
	public Integer getBabyStartMonth() {
		return babyStartMonth;
	}
	public void setBabyStartMonth(Integer babyStartMonth) {
		this.babyStartMonth = babyStartMonth;
	}
	public Integer getBabyEndMonth() {
		return babyEndMonth;
	}
	public void setBabyEndMonth(Integer babyEndMonth) {
		this.babyEndMonth = babyEndMonth;
	}
	public String getBabyGender() {
		return babyGender;
	}
	public void setBabyGender(String babyGender) {
		this.babyGender = babyGender;
	}
	/**
	 * Returns the stored list itself, so changes made through it alter this object's targeting.
	 */
	public List<Long> getAreaIdList() {
		return areaIdList;
	}
	public void setAreaIdList(List<Long> areaIdList) {
		this.areaIdList = areaIdList;
	}
	public String getAreaListJson() {
		return areaListJson;
	}
	public void setAreaListJson(String areaListJson) {
		this.areaListJson = areaListJson;
	}
	public List<String> getAreaTitleList() {
		return areaTitleList;
	}
	public void setAreaTitleList(List<String> areaTitleList) {
		this.areaTitleList = areaTitleList;
	}
	public Integer getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(Integer deviceType) {
		this.deviceType = deviceType;
	}
}
