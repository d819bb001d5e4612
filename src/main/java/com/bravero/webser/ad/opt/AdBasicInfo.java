/*
 * Serializable record of an ad's basic settings: identifiers (aid, softAid, pid, orderId,
 * advertiserId), titles, integer codes for type, style, source, status and device tracking, a
 * start and end Date, a price kept as text, and tracking APIs. Tracking APIs appear twice, as a
 * list of AdTrackApi objects and as an id string, and the class keeps these two independently. No
 * serialVersionUID is declared, so the JVM derives one from the class structure, and any field
 * change alters it.
 */
package com.bravero.webser.ad.opt;

import com.dw.btime.dto.ad.AdTrackApi;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class AdBasicInfo implements Serializable{
	private Long aid;
	private Long softAid;
	private String adTitle;
	private Long advertiserId;
	private String advertiserTitle;
	/**
	 * The category field is marked deprecated, yet getCategory and setCategory carry no such mark,
	 * so callers who use them get no deprecation warning.
	 */
	@Deprecated
	private Integer category;
	private Long pid;
	private Integer type;
	/**
	 * startTime and endTime are separate Dates stored by reference, and nothing here checks that
	 * the start comes before the end.
	 */
	private Date startTime;
	private Date endTime;
	/**
	 * The price is kept as a String, so parsing and format rules are up to the code that reads it.
	 */
	private String priceStr;
	private List<AdTrackApi> trackApiList;
	private String trackApiIds;
	private Integer status;
	private Long orderId;
	private Integer adStyle;
	private Integer source;
	/**
	 * trackDeviceInfo is a nullable Integer rather than a boolean, so null is a state of its own
	 * next to any set value.
	 */
	private Integer trackDeviceInfo;
	public Integer getAdStyle() {
		return adStyle;
	}
	public void setAdStyle(Integer adStyle) {
		this.adStyle = adStyle;
	}
	public Long getAdvertiserId() {
		return advertiserId;
	}
	public void setAdvertiserId(Long advertiserId) {
		this.advertiserId = advertiserId;
	}
	public String getAdvertiserTitle() {
		return advertiserTitle;
	}
	public void setAdvertiserTitle(String advertiserTitle) {
		this.advertiserTitle = advertiserTitle;
	}
	public Long getAid() {
		return aid;
	}
	public void setAid(Long aid) {
		this.aid = aid;
	}
	public Date getEndTime() {
		return endTime;
	}
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	public Long getPid() {
		return pid;
	}
	public void setPid(Long pid) {
		this.pid = pid;
	}
	public String getPriceStr() {
		return priceStr;
	}
	public void setPriceStr(String priceStr) {
		this.priceStr = priceStr;
	}
	public Date getStartTime() {
		return startTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	
	public String getAdTitle() {
		return adTitle;
	}
	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}
	
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	
	public List<AdTrackApi> getTrackApiList() {
		return trackApiList;
	}
	public void setTrackApiList(List<AdTrackApi> trackApiList) {
		this.trackApiList = trackApiList;
	}
	
	public String getTrackApiIds() {
		return trackApiIds;
	}
	public void setTrackApiIds(String trackApiIds) {
		this.trackApiIds = trackApiIds;
	}
	
	public Long getSoftAid() {
		return softAid;
	}
	public void setSoftAid(Long softAid) {
		this.softAid = softAid;
	}
	
	public Integer getCategory() {
		return category;
	}
	public void setCategory(Integer category) {
		this.category = category;
	}
	
	public Long getOrderId() {
		return orderId;
	}
	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public Integer getSource() {
		return source;
	}
	public void setSource(Integer source) {
		this.source = source;
	}
	public Integer getTrackDeviceInfo() {
		return trackDeviceInfo;
	}
	public void setTrackDeviceInfo(Integer trackDeviceInfo) {
		this.trackDeviceInfo = trackDeviceInfo;
	}
	
}
