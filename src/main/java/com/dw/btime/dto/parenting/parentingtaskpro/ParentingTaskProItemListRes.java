/*
 * Response for task items, split into a today list and a history list. It also carries parenting
 * baby data and the fields startId, listId, startIndex and section. The class only carries these
 * values, and no logic here relates them to each other.
 */
package com.dw.btime.dto.parenting.parentingtaskpro;

import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.parenting.ParentingBabyData;

import java.util.List;

public class ParentingTaskProItemListRes extends CommonRes {
    /**
     * Both item lists are held by reference, and each may be null independently; to a caller, a
     * null list and an empty list are different states.
     */
    private List<ParentingTaskProItem> todayList;
    private List<ParentingTaskProItem> historyList;
    private List<ParentingBabyData> parentingBabyDataList;
    /**
     * These four fields use boxed types, so any of them may be null when unset.
     */
    private Long startId;
    private Long listId;
    private Integer startIndex;
    private Integer section;

    public List<ParentingTaskProItem> getTodayList() {
        return todayList;
    }

    public void setTodayList(List<ParentingTaskProItem> todayList) {
        this.todayList = todayList;
    }

    public List<ParentingTaskProItem> getHistoryList() {
        return historyList;
    }

    public void setHistoryList(List<ParentingTaskProItem> historyList) {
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
