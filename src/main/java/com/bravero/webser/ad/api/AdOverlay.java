/*
 * Overlay ad model extending AdBaseItem with a display mode, an AdOverlayImg held in imgUrl, a
 * JSON picture string for list views, and five Integer counting and timing settings. Every value
 * is a nullable wrapper with no default or range check, so consumers must handle null.
 */
package com.bravero.webser.ad.api;


import com.dw.btime.dto.ad.AdBaseItem;
public class AdOverlay extends AdBaseItem {
	private Integer mode;

	/**
	 * Despite its name, imgUrl holds an AdOverlayImg object rather than a URL string.
	 */
	private AdOverlayImg imgUrl;
	//图片列表(在广告列表中)
	private String listJson;
	/**
	 * enterCount, maxCount, showDuration, showInterval and skipCount are stored independently, and
	 * this class enforces no relation between them, such as one being at most another.
	 */
	private Integer enterCount;
	private Integer maxCount;
	private Integer showDuration;
	private Integer showInterval;
	private Integer skipCount;
	
	public String getListJson() {
		return listJson;
	}
	public void setListJson(String listJson) {
		this.listJson = listJson;
	}
	public AdOverlayImg getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(AdOverlayImg imgUrl) {
		this.imgUrl = imgUrl;
	}
	public Integer getMode() {
		return mode;
	}
	public void setMode(Integer mode) {
		this.mode = mode;
	}
	public Integer getMaxCount() {
		return maxCount;
	}
	public void setMaxCount(Integer maxCount) {
		this.maxCount = maxCount;
	}
	public Integer getShowDuration() {
		return showDuration;
	}
	public void setShowDuration(Integer showDuration) {
		this.showDuration = showDuration;
	}
	public Integer getShowInterval() {
		return showInterval;
	}
	public void setShowInterval(Integer showInterval) {
		this.showInterval = showInterval;
	}
	public Integer getSkipCount() {
		return skipCount;
	}
	public void setSkipCount(Integer skipCount) {
		this.skipCount = skipCount;
	}
	public Integer getEnterCount() {
		return enterCount;
	}
	public void setEnterCount(Integer enterCount) {
		this.enterCount = enterCount;
	}
	
}
