/*
 * Serializable row describing one ad in a listing: its id, type, titles, schedule, plan, status
 * and advertiser, plus view, click and unique-click statistics, each given both as a combined
 * value and split into iOS and Android values, and an optional list of AdStatisOpt details. Every
 * figure is a nullable wrapper filled through its setter. The class computes nothing, so totals,
 * platform splits and rates are only as consistent as the code that fills them.
 */
package com.bravero.webser.ad.opt;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class AdItemOpt implements Serializable {
	/**
	 * The serialization version is fixed at 1 and does not follow field changes, so it has to be
	 * changed by hand when serialized forms become incompatible.
	 */
	private static final long serialVersionUID = 1L;
	private Long aid;
	private Integer typeFrom;
	private String typeTitle;
	private String adTitle;
	private Date startTime;
	private Date endTime;
	//计划标题
	private String planTitle;
	private Integer status;
	//广告主id
	private Long advertiserId;
	//广告主名称
	private String advertiserTitle;
	//点击数
	private Integer clickNum;
	//独立点击数
	private Integer uniqueClickNum;
	//点击通过率
	private Float clickToRate;
	//展示数
	private Integer viewNum;
	
	//ios展示数
	private Integer iosViewNum;
	//android展示数
	private Integer androidViewNum;
	//ios点击数
	private Integer iosClickNum;
	//android点击数
	private Integer androidClickNum;
	//ios点击通过率
	private Float iosClickToRate;
	//android点击通过率
	private Float androidClickToRate;
	//ios独立点击数
	private Integer iosUniqueClickNum;
	//android独立点击数
	private Integer androidUniqueClickNum;
	
	/**
	 * The detail list is shared by reference and may be null when no breakdown was loaded.
	 */
	private List<AdStatisOpt> statisOptList;
	public String getAdTitle() {
		return adTitle;
	}
	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}
	public Long getAid() {
		return aid;
	}
	public void setAid(Long aid) {
		this.aid = aid;
	}
	/**
	 * Counts are Integer and top out at 2147483647, and this class does no overflow or negativity
	 * check.
	 */
	public Integer getClickNum() {
		return clickNum;
	}
	public void setClickNum(Integer clickNum) {
		this.clickNum = clickNum;
	}
	/**
	 * The rate is not derived here from clickNum and viewNum. As a Float it keeps about seven
	 * significant digits, so a value such as 1/3 is stored as 0.33333334.
	 */
	public Float getClickToRate() {
		return clickToRate;
	}
	public void setClickToRate(Float clickToRate) {
		this.clickToRate = clickToRate;
	}
	public Date getStartTime() {
		return startTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	public Date getEndTime() {
		return endTime;
	}
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	public String getPlanTitle() {
		return planTitle;
	}
	public void setPlanTitle(String planTitle) {
		this.planTitle = planTitle;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public String getTypeTitle() {
		return typeTitle;
	}
	public void setTypeTitle(String typeTitle) {
		this.typeTitle = typeTitle;
	}
	/**
	 * The unique-click count is stored apart from clickNum, and no rule here keeps it at or below
	 * clickNum.
	 */
	public Integer getUniqueClickNum() {
		return uniqueClickNum;
	}
	public void setUniqueClickNum(Integer uniqueClickNum) {
		this.uniqueClickNum = uniqueClickNum;
	}
	public Integer getViewNum() {
		return viewNum;
	}
	public void setViewNum(Integer viewNum) {
		this.viewNum = viewNum;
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
	public Integer getTypeFrom() {
		return typeFrom;
	}
	public void setTypeFrom(Integer typeFrom) {
		this.typeFrom = typeFrom;
	}
	/**
	 * The per-platform values are independent of the combined ones, so for example iosViewNum plus
	 * androidViewNum is not forced to equal viewNum.
	 */
	public Integer getIosViewNum() {
		return iosViewNum;
	}
	public void setIosViewNum(Integer iosViewNum) {
		this.iosViewNum = iosViewNum;
	}
	public Integer getAndroidViewNum() {
		return androidViewNum;
	}
	public void setAndroidViewNum(Integer androidViewNum) {
		this.androidViewNum = androidViewNum;
	}
	public Integer getIosClickNum() {
		return iosClickNum;
	}
	public void setIosClickNum(Integer iosClickNum) {
		this.iosClickNum = iosClickNum;
	}
	public Integer getAndroidClickNum() {
		return androidClickNum;
	}
	public void setAndroidClickNum(Integer androidClickNum) {
		this.androidClickNum = androidClickNum;
	}
	/**
	 * The per-platform rates are also set directly and are not computed from the platform counts.
	 */
	public Float getIosClickToRate() {
		return iosClickToRate;
	}
	public void setIosClickToRate(Float iosClickToRate) {
		this.iosClickToRate = iosClickToRate;
	}
	public Float getAndroidClickToRate() {
		return androidClickToRate;
	}
	public void setAndroidClickToRate(Float androidClickToRate) {
		this.androidClickToRate = androidClickToRate;
	}
	public Integer getIosUniqueClickNum() {
		return iosUniqueClickNum;
	}
	public void setIosUniqueClickNum(Integer iosUniqueClickNum) {
		this.iosUniqueClickNum = iosUniqueClickNum;
	}
	public Integer getAndroidUniqueClickNum() {
		return androidUniqueClickNum;
	}
	public void setAndroidUniqueClickNum(Integer androidUniqueClickNum) {
		this.androidUniqueClickNum = androidUniqueClickNum;
	}
	public List<AdStatisOpt> getStatisOptList() {
		return statisOptList;
	}
	public void setStatisOptList(List<AdStatisOpt> statisOptList) {
		this.statisOptList = statisOptList;
	}
	
	
}
