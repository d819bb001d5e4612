/*
 * Returns a LibRecipeHomepage inside a CommonRes response together with three position values,
 * startIndex, listId and startId, which are stored as set with no relation enforced between them.
 */
package com.bravero.webser.library.api;

import com.bravero.webser.commons.api.CommonRes;

public class LibRecipeHomepageRes extends CommonRes {
	
	private LibRecipeHomepage homepage;
	
	/**
	 * Boxed types, so each of these three can be null on its own.
	 */
	private Integer startIndex;
	
	private Long listId;
	
	private Long startId;

	public LibRecipeHomepage getHomepage() {
		return homepage;
	}

	public void setHomepage(LibRecipeHomepage homepage) {
		this.homepage = homepage;
	}

	public Integer getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(Integer startIndex) {
		this.startIndex = startIndex;
	}

	public Long getListId() {
		return listId;
	}

	public void setListId(Long listId) {
		this.listId = listId;
	}

	public Long getStartId() {
		return startId;
	}

	public void setStartId(Long startId) {
		this.startId = startId;
	}
	
}
