/*
 * Paged response for an ad listing that adds, to CommonRes, the AdItemOpt rows of the page, an
 * optional overall item count and aggregate totals for views, clicks and unique clicks.
 */
package com.bravero.webser.ad.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class AdItemOptListRes extends CommonRes {
	//此数据用与标注分页下广告的数量，不需要时可为null
	private Integer allCount;
	/**
	 * The three totals are set separately from adItemOptList rather than summed from its rows, so
	 * they can cover more ads than one page shows.
	 */
	private Integer totalViewNum;
	private Integer totalClickNum;
	private Integer totalUniqueClickNum;
	private List<AdItemOpt> adItemOptList;
	
	public Integer getTotalClickNum() {
		return totalClickNum;
	}
	public void setTotalClickNum(Integer totalClickNum) {
		this.totalClickNum = totalClickNum;
	}
	public Integer getTotalUniqueClickNum() {
		return totalUniqueClickNum;
	}
	public void setTotalUniqueClickNum(Integer totalUniqueClickNum) {
		this.totalUniqueClickNum = totalUniqueClickNum;
	}
	public Integer getTotalViewNum() {
		return totalViewNum;
	}
	public void setTotalViewNum(Integer totalViewNum) {
		this.totalViewNum = totalViewNum;
	}
	/**
	 * The row list is kept as the caller's reference and is null until set.
	 */
	public List<AdItemOpt> getAdItemOptList() {
		return adItemOptList;
	}
	public void setAdItemOptList(List<AdItemOpt> adItemOptList) {
		this.adItemOptList = adItemOptList;
	}
	public Integer getAllCount() {
		return allCount;
	}
	public void setAllCount(Integer allCount) {
		this.allCount = allCount;
	}
	
}
