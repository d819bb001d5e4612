/*
 * Returns a list of SearchContent entries in a CommonRes response, keeping the caller's list
 * instance as given.
 */
package com.bravero.webser.library.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SearchContentListRes extends CommonRes {

	List<SearchContent> searchContents;

	public List<SearchContent> getSearchContents() {
		return searchContents;
	}

	public void setSearchContents(List<SearchContent> searchContents) {
		this.searchContents = searchContents;
	}
	
	

}
