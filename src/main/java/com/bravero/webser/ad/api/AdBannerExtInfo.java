/*
 * Serializable holder for the extra banner settings that AdBanner keeps in extInfo: button and
 * menu titles, menu items, a show-time interval, a skip count and copywriting strings. No
 * serialVersionUID is declared, so the JVM computes one from the class shape, and adding or
 * removing a field changes that value and breaks earlier serialized forms.
 */
package com.bravero.webser.ad.api;

import java.io.Serializable;
import java.util.List;

public class AdBannerExtInfo implements Serializable {
	private String btnTitle;
	/**
	 * Both lists are stored and returned by reference, so callers share them and can mutate them.
	 */
	private List<String> menuItemList;
	private String menuTitle;
	/**
	 * These Integer settings carry no unit or range check here, and null is a possible value.
	 */
	private Integer showTimeInterval;
	private Integer skipCount;
	private List<String> copywriteList;
	
	public String getBtnTitle() {
		return btnTitle;
	}
	public void setBtnTitle(String btnTitle) {
		this.btnTitle = btnTitle;
	}
	public List<String> getMenuItemList() {
		return menuItemList;
	}
	public void setMenuItemList(List<String> menuItemList) {
		this.menuItemList = menuItemList;
	}
	public String getMenuTitle() {
		return menuTitle;
	}
	public void setMenuTitle(String menuTitle) {
		this.menuTitle = menuTitle;
	}
	public Integer getShowTimeInterval() {
		return showTimeInterval;
	}
	public void setShowTimeInterval(Integer showTimeInterval) {
		this.showTimeInterval = showTimeInterval;
	}
	public Integer getSkipCount() {
		return skipCount;
	}
	public void setSkipCount(Integer skipCount) {
		this.skipCount = skipCount;
	}
	public List<String> getCopywriteList() {
		return copywriteList;
	}
	public void setCopywriteList(List<String> copywriteList) {
		this.copywriteList = copywriteList;
	}
}
