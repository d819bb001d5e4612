/*
 * Category list response with a title, the categories, a url and two search settings,
 * searchSupport and defaultSearchKey.
 */
package com.bravero.webser.mall.api.sale;

import com.dw.btime.dto.mall.sale.SaleCategory;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SaleCategoryListRes extends CommonRes {
	private String title;
	private List<SaleCategory> categories;
	private String url;
	/**
	 * searchSupport defaults to true, so a response that never calls setSearchSupport reports
	 * search as supported. Because it is a Boolean, setSearchSupport(null) is allowed, and
	 * unboxing that null throws NullPointerException.
	 */
	private Boolean searchSupport = true;
	private String defaultSearchKey;
	
	public List<SaleCategory> getCategories() {
		return categories;
	}
	public void setCategories(List<SaleCategory> categories) {
		this.categories = categories;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public Boolean getSearchSupport() {
		return searchSupport;
	}
	public void setSearchSupport(Boolean searchSupport) {
		this.searchSupport = searchSupport;
	}
	public String getDefaultSearchKey() {
		return defaultSearchKey;
	}
	public void setDefaultSearchKey(String defaultSearchKey) {
		this.defaultSearchKey = defaultSearchKey;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
