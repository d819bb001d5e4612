/*
 * Holds a response of parenting tasks split into today and history lists, plus per-baby data and
 * four scalar fields, on top of CommonRes. It does no work of its own: callers fill it through
 * setters, and readers get back the same references. A list changed after it was set therefore
 * shows up in the response. Every field is a reference type and starts as null until set.
 */
package com.bravero.webser.parenting.api;

import com.dw.btime.dto.parenting.ParentingBabyData;
import com.dw.btime.dto.parenting.ParentingTask;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class ParentingTaskListRes extends CommonRes {

    /**
     * Kept apart from historyList; nothing here stops one task from appearing in both lists.
     */
    private List<ParentingTask> todayList;

    private List<ParentingTask> historyList;

    private List<ParentingBabyData> parentingBabyDataList;

    private Long startId;

    private Long listId;

    private Integer startIndex;

    private Integer section;

    public List<ParentingTask> getTodayList() {
        return todayList;
    }

    public void setTodayList(List<ParentingTask> todayList) {
        this.todayList = todayList;
    }

    public List<ParentingTask> getHistoryList() {
        return historyList;
    }

    public void setHistoryList(List<ParentingTask> historyList) {
        this.historyList = historyList;
    }

    public List<ParentingBabyData> getParentingBabyDataList() {
        return parentingBabyDataList;
    }

    public void setParentingBabyDataList(List<ParentingBabyData> parentingBabyDataList) {
        this.parentingBabyDataList = parentingBabyDataList;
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

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }

    public Integer getSection() {
        return section;
    }

    public void setSection(Integer section) {
        this.section = section;
    }
}
