/*
 * Carries one plan item as a flat export row: its publish date, id, title, targeting values (age
 * fit, child gender, user relation, area) and its delivery statistics. Each accessor pair stores
 * and returns the value unchanged, so counts, rates and times must already be computed and
 * formatted when set.
 */
package com.bravero.webser.library.opt;

import java.io.Serializable;
import java.util.Date;

public class LibPlanItemExportOpt implements Serializable{
	
	private Date publishTime;
	
	private Long tid;
	
	private String title;
	
	private String fitAge;
	
	private String gender;//儿童性别
	
	private String relation;//用户关系
	
	private String area;

	/**
	 * Publish, view and click counts are Longs and may be null when not set.
	 */
	private Long publishNum;
	
	private Long viewNum;
	
	private Long clickNum;
	
	/**
	 * The click conversion rate, the daily click rate and the average stay time are Strings. They
	 * are held as preformatted text and need parsing before any arithmetic or numeric sorting.
	 */
	private String clickToRate;//点击转化率
	
	/**
	 * Stay time is a Long in hours while stayTimeRate is in minutes, so convert units before
	 * comparing the two.
	 */
	private Long stayTime;//停留时间(小时)
	
	private String clickRateDaily;//当日点击率
	
	private String stayTimeRate;//平均停留时间(分钟)
	
	private String url;

	public Date getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(Date publishTime) {
		this.publishTime = publishTime;
	}

	public Long getTid() {
		return tid;
	}

	public void setTid(Long tid) {
		this.tid = tid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFitAge() {
		return fitAge;
	}

	public void setFitAge(String fitAge) {
		this.fitAge = fitAge;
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

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public Long getPublishNum() {
		return publishNum;
	}

	public void setPublishNum(Long publishNum) {
		this.publishNum = publishNum;
	}

	public Long getViewNum() {
		return viewNum;
	}

	public void setViewNum(Long viewNum) {
		this.viewNum = viewNum;
	}

	public Long getClickNum() {
		return clickNum;
	}

	public void setClickNum(Long clickNum) {
		this.clickNum = clickNum;
	}

	public String getClickToRate() {
		return clickToRate;
	}

	public void setClickToRate(String clickToRate) {
		this.clickToRate = clickToRate;
	}

	public Long getStayTime() {
		return stayTime;
	}

	public void setStayTime(Long stayTime) {
		this.stayTime = stayTime;
	}

	public String getClickRateDaily() {
		return clickRateDaily;
	}

	public void setClickRateDaily(String clickRateDaily) {
		this.clickRateDaily = clickRateDaily;
	}

	public String getStayTimeRate() {
		return stayTimeRate;
	}

	public void setStayTimeRate(String stayTimeRate) {
		this.stayTimeRate = stayTimeRate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
}
