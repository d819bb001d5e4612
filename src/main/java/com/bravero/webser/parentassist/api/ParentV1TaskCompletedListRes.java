/*
 * Response with two lists of ParentTaskCompletedItem, recentList and list. Unlike
 * AssistantTaskCompletedListRes it carries no baby data or paging fields, and each setter keeps
 * the given list reference.
 */
package com.bravero.webser.parentassist.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class ParentV1TaskCompletedListRes extends CommonRes {
    private List<ParentTaskCompletedItem> recentList;
    private List<ParentTaskCompletedItem> list;
    
	public List<ParentTaskCompletedItem> getRecentList() {
		return recentList;
	}
	public void setRecentList(List<ParentTaskCompletedItem> recentList) {
		this.recentList = recentList;
	}
	public List<ParentTaskCompletedItem> getList() {
		return list;
	}
	public void setList(List<ParentTaskCompletedItem> list) {
		this.list = list;
	}
}
