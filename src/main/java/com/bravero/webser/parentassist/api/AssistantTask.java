/*
 * Carries one assistant task as a plain data object: an Integer id, an AssistantTimeline and a
 * list of AssistantTaskItem entries, each reached through a getter and setter pair on top of
 * BaseObject.
 */
package com.bravero.webser.parentassist.api;

import com.dw.btime.dto.parentassist.AssistantTaskItem;
import com.dw.btime.dto.parentassist.AssistantTimeline;
import com.bravero.webser.base.BaseObject;

import java.util.List;

public class AssistantTask extends BaseObject {
	
	private Integer taskId;
	private AssistantTimeline timeline;
	private List<AssistantTaskItem> items;
	public Integer getTaskId() {
		return taskId;
	}
	public void setTaskId(Integer taskId) {
		this.taskId = taskId;
	}
	public AssistantTimeline getTimeline() {
		return timeline;
	}
	public void setTimeline(AssistantTimeline timeline) {
		this.timeline = timeline;
	}
	public List<AssistantTaskItem> getItems() {
		return items;
	}
	/**
	 * Keeps the caller's list reference as is, so later changes to that list show through
	 * getItems.
	 */
	public void setItems(List<AssistantTaskItem> items) {
		this.items = items;
	}
}
