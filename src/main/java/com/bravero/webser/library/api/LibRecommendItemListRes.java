/*
 * Returns a list of LibRecommendItem objects together with a count in a CommonRes response.
 */
package com.bravero.webser.library.api;

import com.dw.btime.dto.library.LibRecommendItem;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class LibRecommendItemListRes extends CommonRes {
    
	private static final long serialVersionUID = 1L;
 
	private List<LibRecommendItem> recommendItemList;

	public List<LibRecommendItem> getRecommendItemList() {
		return recommendItemList;
	}

	public void setRecommendItemList(List<LibRecommendItem> recommendItemList) {
		this.recommendItemList = recommendItemList;
	}

	/**
	 * count is set separately and is not derived from recommendItemList.size(), so the two can
	 * differ.
	 */
	private Integer count;

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}
}
