/*
 * Paged response of layout groups, where start, index and hasMore are plain values set next to
 * groups and nothing here ties them to the list. All four fields start null, so unboxing an unset
 * hasMore throws.
 */
package com.bravero.webser.mall.api.sale;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SaleLayoutGroupListRes extends CommonRes {
	private Long start;
	private Integer index;
	private Boolean hasMore;
	private List<SaleLayoutGroup> groups;
	
	public List<SaleLayoutGroup> getGroups() {
		return groups;
	}

	public void setGroups(List<SaleLayoutGroup> groups) {
		this.groups = groups;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public Boolean getHasMore() {
		return hasMore;
	}

	public void setHasMore(Boolean hasMore) {
		this.hasMore = hasMore;
	}

	public Long getStart() {
		return start;
	}

	public void setStart(Long start) {
		this.start = start;
	}
}
