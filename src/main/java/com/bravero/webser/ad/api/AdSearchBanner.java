/*
 * Search banner ad model extending AdBaseItem with a key string, an order value, button and
 * display titles, one picture string and a redirect URL. Each field is nullable and can be changed
 * only through its setter.
 */
package com.bravero.webser.ad.api;


import com.dw.btime.dto.ad.AdBaseItem;
public class AdSearchBanner extends AdBaseItem {
	/**
	 * The key is stored as given, with no trimming or case folding, so any matching against it
	 * depends on callers using the same form.
	 */
	private String key;

	private Integer order;

	private String btnTitle;

	private String displayTitle;

	private String picture;

	private String redirectUrl;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public String getBtnTitle() {
		return btnTitle;
	}

	public void setBtnTitle(String btnTitle) {
		this.btnTitle = btnTitle;
	}

	public String getDisplayTitle() {
		return displayTitle;
	}

	public void setDisplayTitle(String displayTitle) {
		this.displayTitle = displayTitle;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

}
