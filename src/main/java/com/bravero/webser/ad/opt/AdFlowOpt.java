/*
 * Serializable edit model for an ad's flow settings, tied to the ad by aid. It holds flowType,
 * position, display title, landing URL, description, a list of Long fid values, picture strings, a
 * superscript, a video string and category ids. Every field is nullable and is set only through
 * its setter.
 */
package com.bravero.webser.ad.opt;

import java.io.Serializable;
import java.util.List;

public class AdFlowOpt implements Serializable {
	
	/**
	 * This fixed serialization version keeps earlier serialized copies readable after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 771842822551700480L;
	
	/**
	 * aid is the only link back to the ad, because this object holds no AdBasicInfo of its own.
	 */
	private Long aid;
	private Integer flowType;
	private Integer position;
	private String displayTitle;
	private String desUrl;
	private String adDescription;
	/**
	 * fidList and pictureList are separate lists shared by reference with callers, and nothing
	 * here keeps their lengths or order aligned.
	 */
	private List<Long> fidList;
	private List<String> pictureList;
	private String superscript;
	private String video;
	/**
	 * As in AdBanner, category ids are kept as one String rather than a list.
	 */
	private String categoryIds;
	
	public String getDisplayTitle() {
		return displayTitle;
	}
	public void setDisplayTitle(String displayTitle) {
		this.displayTitle = displayTitle;
	}
	public Integer getPosition() {
		return position;
	}
	public void setPosition(Integer position) {
		this.position = position;
	}
	public String getDesUrl() {
		return desUrl;
	}
	public void setDesUrl(String desUrl) {
		this.desUrl = desUrl;
	}
	public String getAdDescription() {
		return adDescription;
	}
	public void setAdDescription(String adDescription) {
		this.adDescription = adDescription;
	}
	public Long getAid() {
		return aid;
	}
	public void setAid(Long aid) {
		this.aid = aid;
	}
	public List<Long> getFidList() {
		return fidList;
	}
	public void setFidList(List<Long> fidList) {
		this.fidList = fidList;
	}
	public List<String> getPictureList() {
		return pictureList;
	}
	public void setPictureList(List<String> pictureList) {
		this.pictureList = pictureList;
	}
	public String getSuperscript() {
		return superscript;
	}
	public void setSuperscript(String superscript) {
		this.superscript = superscript;
	}
	public String getVideo() {
		return video;
	}
	public void setVideo(String video) {
		this.video = video;
	}
	public Integer getFlowType() {
		return flowType;
	}
	public void setFlowType(Integer flowType) {
		this.flowType = flowType;
	}
	public String getCategoryIds() {
		return categoryIds;
	}
	public void setCategoryIds(String categoryIds) {
		this.categoryIds = categoryIds;
	}
	
}
