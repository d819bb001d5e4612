/*
 * Response body for the completed-task list. It holds two AssistantTask lists and one
 * ParentBabyData list, plus the paging values listId, startId and startIndex, and adds only fields
 * and accessors on top of CommonRes.
 */
package com.bravero.webser.parentassist.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class AssistantTaskCompletedListRes extends CommonRes {
    private List<AssistantTask> recentList;
    private List<AssistantTask> completedList;
    /**
     * Set independently of the two task lists, so its length need not match theirs.
     */
    private List<ParentBabyData> parentBabyDataList;
    /**
     * All paging fields are boxed Long or Integer, so an unset cursor is null rather than 0.
     */
    private Long listId;
    
    /*
     * 标示分页发送时的游标,
     * startId代表id
     * startIndex代表第几条
     * */
    private Long startId;
    private Integer startIndex;

    public List<AssistantTask> getRecentList() {
        return recentList;
    }

    public void setRecentList(List<AssistantTask> recentList) {
        this.recentList = recentList;
    }

    public List<AssistantTask> getCompletedList() {
        return completedList;
    }

    public void setCompletedList(List<AssistantTask> completedList) {
        this.completedList = completedList;
    }

	public List<ParentBabyData> getParentBabyDataList() {
		return parentBabyDataList;
	}

	public void setParentBabyDataList(List<ParentBabyData> parentBabyDataList) {
		this.parentBabyDataList = parentBabyDataList;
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

	public Integer getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(Integer startIndex) {
		this.startIndex = startIndex;
	}

    
}
