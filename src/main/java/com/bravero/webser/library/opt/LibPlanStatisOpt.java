/*
 * Holds delivery statistics for one plan, keyed by plan id. It has the same counters, rates and
 * stay times as an exported plan item row, with no logic beyond plain accessors.
 */
package com.bravero.webser.library.opt;

import java.io.Serializable;

public class LibPlanStatisOpt implements Serializable{

	private Long pid;//计划id
	
	private Long publishNum;
	
	private Long viewNum;
	
	private Long clickNum;
	
	/**
	 * The rates are Strings, matching the export row's types, so each value can pass from getter
	 * to setter without conversion.
	 */
	private String clickToRate;
	
	private String stayTimeRate;//平均停留时间(分钟)
	
	/**
	 * Hours here, against minutes for stayTimeRate above.
	 */
	private Long stayTime;//停留时间(小时)
	
	private String clickRateDaily;//当日点击率
	
	private Long tid;

	public Long getPid() {
		return pid;
	}

	public void setPid(Long pid) {
		this.pid = pid;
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

	public String getClickToRate() {
		return clickToRate;
	}

	public void setClickToRate(String clickToRate) {
		this.clickToRate = clickToRate;
	}

	public String getClickRateDaily() {
		return clickRateDaily;
	}

	public void setClickRateDaily(String clickRateDaily) {
		this.clickRateDaily = clickRateDaily;
	}

	public Long getClickNum() {
		return clickNum;
	}

	public void setClickNum(Long clickNum) {
		this.clickNum = clickNum;
	}

	public Long getStayTime() {
		return stayTime;
	}

	public void setStayTime(Long stayTime) {
		this.stayTime = stayTime;
	}

	public Long getTid() {
		return tid;
	}

	public void setTid(Long tid) {
		this.tid = tid;
	}

	public String getStayTimeRate() {
		return stayTimeRate;
	}

	public void setStayTimeRate(String stayTimeRate) {
		this.stayTimeRate = stayTimeRate;
	}
	
}
