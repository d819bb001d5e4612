/*
 * Serializable page of feed cells: a list of MItemData together with a list of User objects, plus
 * a list id, a total count and paging position fields. All fields are boxed types or lists, so any
 * of them can be null when a sender leaves it out. Java serialization writes the contained lists
 * too, so it fails at runtime unless MItemData and User are serializable as well.
 */
package com.bravero.webser.community.api;

import com.dw.btime.dto.community.User;
import com.dw.btime.dto.commons.cell.MItemData;

import java.io.Serializable;
import java.util.List;

public class ItemDataList implements Serializable{

	private List<MItemData> list;
	private List<User> userInfos;
	private Long listId;
	private Integer allCount;
	//当前列表翻到第几页
	private Integer startIdx;
	//当前列表的最新startId
	private Long startId;
	
	public List<MItemData> getList() {
		return list;
	}
	public void setList(List<MItemData> list) {
		this.list = list;
	}
	public List<User> getUserInfos() {
		return userInfos;
	}
	public void setUserInfos(List<User> userInfos) {
		this.userInfos = userInfos;
	}
	public Long getListId() {
		return listId;
	}
	public void setListId(Long listId) {
		this.listId = listId;
	}
	public Integer getAllCount() {
		return allCount;
	}
	public void setAllCount(Integer allCount) {
		this.allCount = allCount;
	}
	public Integer getStartIdx() {
		return startIdx;
	}
	public void setStartIdx(Integer startIdx) {
		this.startIdx = startIdx;
	}
	public Long getStartId() {
		return startId;
	}
	public void setStartId(Long startId) {
		this.startId = startId;
	}

}
