/*
 * Returns search results as SearchGroup entries plus a separate adList of SearchItem objects in a
 * CommonRes response.
 */
package com.bravero.webser.library.api;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.commons.api.SearchItem;

import java.util.List;

public class SearchGroupListRes extends CommonRes {
	/**
	 * Package-private fields, so classes in this package can set them without the setters.
	 */
	List<SearchItem> adList;
	List<SearchGroup> list;
	/**
	 * @return the adList
	 */
	public List<SearchItem> getAdList() {
		return adList;
	}
	/**
	 * @param adList the adList to set
	 */
	public void setAdList(List<SearchItem> adList) {
		this.adList = adList;
	}
	
	public List<SearchGroup> getList() {
		return list;
	}
	public void setList(List<SearchGroup> list) {
		this.list = list;
	}
	
	
}
