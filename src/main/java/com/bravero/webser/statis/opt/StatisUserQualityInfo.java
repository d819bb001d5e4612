/*
 * Bean for one row of per-cid user statistics: device, registration and activity counts, two
 * Double figures and two day labels kept as Strings. Every field is a nullable wrapper or String
 * stored and returned unchanged. No member computes any field from another, so consistency between
 * the counts and the Double values depends on whoever fills the object. It does not implement
 * Serializable.
 */
package com.bravero.webser.statis.opt;

public class StatisUserQualityInfo {
	
	/**
	 * cid and cid_name are set separately, so the name is not looked up from the id here.
	 */
	private Integer cid;
	
	private String cid_name;
	
	private Integer device_num;
	
	/**
	 * This is set independently of device_num, and nothing enforces that it stays at or below that
	 * count.
	 */
	private Integer  removeolduser_device_num;
	
	private Integer daysdiff;
	
	private Integer reguser_num;
	
	private Integer createbaby_num;
	
	private Integer addother_usernum;

	private Integer addother_allnusernum;
	
	private Integer addactiv_usernum;
	private Integer addactiv_highquality_usernum;
	private Integer addactiv_num;
	/**
	 * This Double is supplied by the caller and is not derived here from addactiv_num or
	 * addactiv_usernum, so it can be stale if only those are changed.
	 */
	private Double addactiv_per_user;
	
	private Integer highquality_usernum;
	/**
	 * Like addactiv_per_user, this Double is stored as given and is not recomputed from
	 * highquality_usernum.
	 */
	private Double highquality_factor;
	/**
	 * Both day values are plain Strings with no format check or parsing, so ordering or comparing
	 * by them is text-based unless the reader parses them.
	 */
	private String devicedate;
	private String bizday;
	
	public Integer getCid() {
		return cid;
	}
	public void setCid(Integer cid) {
		this.cid = cid;
	}
	public String getCid_name() {
		return cid_name;
	}
	public void setCid_name(String cid_name) {
		this.cid_name = cid_name;
	}
	public Integer getDevice_num() {
		return device_num;
	}
	public void setDevice_num(Integer device_num) {
		this.device_num = device_num;
	}
	public Integer getRemoveolduser_device_num() {
		return removeolduser_device_num;
	}
	public void setRemoveolduser_device_num(Integer removeolduser_device_num) {
		this.removeolduser_device_num = removeolduser_device_num;
	}
	public Integer getDaysdiff() {
		return daysdiff;
	}
	public void setDaysdiff(Integer daysdiff) {
		this.daysdiff = daysdiff;
	}
	public Integer getReguser_num() {
		return reguser_num;
	}
	public void setReguser_num(Integer reguser_num) {
		this.reguser_num = reguser_num;
	}
	public Integer getCreatebaby_num() {
		return createbaby_num;
	}
	public void setCreatebaby_num(Integer createbaby_num) {
		this.createbaby_num = createbaby_num;
	}
	public Integer getAddother_usernum() {
		return addother_usernum;
	}
	public void setAddother_usernum(Integer addother_usernum) {
		this.addother_usernum = addother_usernum;
	}
	public Integer getAddother_allnusernum() {
		return addother_allnusernum;
	}
	public void setAddother_allnusernum(Integer addother_allnusernum) {
		this.addother_allnusernum = addother_allnusernum;
	}
	public Integer getAddactiv_usernum() {
		return addactiv_usernum;
	}
	public void setAddactiv_usernum(Integer addactiv_usernum) {
		this.addactiv_usernum = addactiv_usernum;
	}
	public Integer getAddactiv_highquality_usernum() {
		return addactiv_highquality_usernum;
	}
	public void setAddactiv_highquality_usernum(Integer addactiv_highquality_usernum) {
		this.addactiv_highquality_usernum = addactiv_highquality_usernum;
	}
	public Integer getAddactiv_num() {
		return addactiv_num;
	}
	public void setAddactiv_num(Integer addactiv_num) {
		this.addactiv_num = addactiv_num;
	}
	public Double getAddactiv_per_user() {
		return addactiv_per_user;
	}
	public void setAddactiv_per_user(Double addactiv_per_user) {
		this.addactiv_per_user = addactiv_per_user;
	}
	public Integer getHighquality_usernum() {
		return highquality_usernum;
	}
	public void setHighquality_usernum(Integer highquality_usernum) {
		this.highquality_usernum = highquality_usernum;
	}
	public Double getHighquality_factor() {
		return highquality_factor;
	}
	public void setHighquality_factor(Double highquality_factor) {
		this.highquality_factor = highquality_factor;
	}
	public String getDevicedate() {
		return devicedate;
	}
	public void setDevicedate(String devicedate) {
		this.devicedate = devicedate;
	}
	public String getBizday() {
		return bizday;
	}
	public void setBizday(String bizday) {
		this.bizday = bizday;
	}
	
	
	
}
