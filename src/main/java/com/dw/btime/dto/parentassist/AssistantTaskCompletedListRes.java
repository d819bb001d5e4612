/*
 * Response for the completed-task list, built on the common response. It carries two task lists,
 * per-baby entries that pair a baby with a completed count, and three paging cursor fields.
 */
package com.dw.btime.dto.parentassist;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class AssistantTaskCompletedListRes extends CommonRes {

    /**
     * completedList and recentList are independent lists of the same type. Nothing here stops one
     * task from appearing in both, or keeps either list non-null.
     */
    private List<AssistantTask> completedList;
    private List<AssistantTask> recentList;

    private List<ParentBabyData> parentBabyDataList;

    /**
     * The cursor fields are boxed, so null means a value is absent. Unlike the detail responses,
     * this class uses startIndex rather than start for its index field.
     */
    private Long listId;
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
