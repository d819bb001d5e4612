/*
 * Carries one album's values as a flat row for an export: identity, text, publish date, age fit,
 * categories, play counts and status. Each value is stored and returned unchanged by its accessor
 * pair, and with no logic here, any formatting of these values happens before they are set.
 */
package com.bravero.webser.library.opt;

import java.io.Serializable;
import java.util.Date;

public class LibAlbumExportOpt implements Serializable{

	private Integer id;
	
	private String title;
	
	private String des;
	
	private Date publishTime;
	
	private String fitAge;
	
	/**
	 * Categories arrive as a single String, not a collection, so any joining of several categories
	 * is done before the setter is called.
	 */
	private String categoryStrings;
	
	/**
	 * Play counts are nullable Integers, so an unset count stays null rather than zero.
	 */
	private Integer playNumOnYesterday;
	
	private Integer playNumOnWeek;
	
	/**
	 * Status is text here, not a numeric code.
	 */
	private String status;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public Date getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(Date publishTime) {
		this.publishTime = publishTime;
	}

	public String getFitAge() {
		return fitAge;
	}

	public void setFitAge(String fitAge) {
		this.fitAge = fitAge;
	}

	public String getCategoryStrings() {
		return categoryStrings;
	}

	public void setCategoryStrings(String categoryStrings) {
		this.categoryStrings = categoryStrings;
	}

	public Integer getPlayNumOnYesterday() {
		return playNumOnYesterday;
	}

	public void setPlayNumOnYesterday(Integer playNumOnYesterday) {
		this.playNumOnYesterday = playNumOnYesterday;
	}

	public Integer getPlayNumOnWeek() {
		return playNumOnWeek;
	}

	public void setPlayNumOnWeek(Integer playNumOnWeek) {
		this.playNumOnWeek = playNumOnWeek;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
}
