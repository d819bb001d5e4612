/*
 * Banner ad model extending AdBaseItem with a position, title, landing URL, description, cover
 * pictures, size, category ids and some ordering and form values. Picture data and extension data
 * each have a JSON-string field (pictureListJson, extInfoJson) and a structured field
 * (pictureList, extInfo of type AdBannerExtInfo). The class stores these pairs independently and
 * never converts one into the other, so whoever fills one field must also fill or clear its
 * partner to keep them consistent.
 */
package com.bravero.webser.ad.api;

import com.dw.btime.dto.ad.AdBaseItem;
import java.util.List;

public class AdBanner extends AdBaseItem {
	//广告类型
	private Integer position;
	//广告标题
	private String displayTitle;
	//指向落地页
	private String desUrl;
	//图片列表json拼接
	private String pictureListJson;
	//封面拼接信息
	private List<String> pictureList;
	
	private String adDescription;
	private String extInfoJson;
	/**
	 * Setting extInfo leaves extInfoJson untouched, and the reverse is also true.
	 */
	private AdBannerExtInfo extInfo;
	/**
	 * Category ids are kept as one String rather than a list, and their format is decided by the
	 * code that writes it.
	 */
	private String categoryIds;
	private Integer manager;
	private Integer form;
	/**
	 * The Integer values manager, form and order have no defaults or range checks here, so readers
	 * must handle null.
	 */
	private Integer order;
	//封面尺寸
	private Integer size;

	public Integer getSize() {
		return size;
	}
	public void setSize(Integer size) {
		this.size = size;
	}
	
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
	public String getPictureListJson() {
		return pictureListJson;
	}
	public void setPictureListJson(String pictureListJson) {
		this.pictureListJson = pictureListJson;
	}
	public List<String> getPictureList() {
		return pictureList;
	}
	/**
	 * The list is stored by reference, so later changes made by the caller show up in this banner.
	 */
	public void setPictureList(List<String> pictureList) {
		this.pictureList = pictureList;
	}
	public AdBannerExtInfo getExtInfo() {
		return extInfo;
	}
	public void setExtInfo(AdBannerExtInfo extInfo) {
		this.extInfo = extInfo;
	}
	public String getExtInfoJson() {
		return extInfoJson;
	}
	public void setExtInfoJson(String extInfoJson) {
		this.extInfoJson = extInfoJson;
	}
	public String getAdDescription() {
		return adDescription;
	}
	public void setAdDescription(String adDescription) {
		this.adDescription = adDescription;
	}
	public String getCategoryIds() {
		return categoryIds;
	}
	public void setCategoryIds(String categoryIds) {
		this.categoryIds = categoryIds;
	}
	public Integer getForm() {
		return form;
	}
	public void setForm(Integer form) {
		this.form = form;
	}
	public Integer getOrder() {
		return order;
	}
	public void setOrder(Integer order) {
		this.order = order;
	}
	public Integer getManager() {
		return manager;
	}
	public void setManager(Integer manager) {
		this.manager = manager;
	}
}
