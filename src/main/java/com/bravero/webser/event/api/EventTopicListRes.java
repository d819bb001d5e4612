/*
 * Extends CommonRes with a list of EventTopic and three Long values, start, startId and listId;
 * all are nullable and stored exactly as given.
 */
package com.bravero.webser.event.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

/**
 * 活动列表返回信息，继承CommonRes 扩展start和List<EventTopic>
 */
public class EventTopicListRes extends CommonRes {	
	/**
	 * The list is kept by reference, and null and an empty list are distinct states here.
	 */
	private List<EventTopic> list;
	private Long start;
	private Long startId;
	private Long listId; 
	
	public List<EventTopic> getList() {
		return list;
	}
	public void setList(List<EventTopic> list) {
		this.list = list;
	}
	public Long getStart() {
		return start;
	}
	public void setStart(Long start) {
		this.start = start;
	}
	public Long getStartId() {
		return startId;
	}
	public void setStartId(Long startId) {
		this.startId = startId;
	}
	public Long getListId() {
		return listId;
	}
	public void setListId(Long listId) {
		this.listId = listId;
	}
	
}
