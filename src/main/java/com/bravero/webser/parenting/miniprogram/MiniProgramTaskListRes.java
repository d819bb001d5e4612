/*
 * Has the same shape as ParentingTaskListRes but holds MiniProgramTask lists for today and history
 * instead of ParentingTask, along with per-baby ParentingBabyData, startId, listId, startIndex and
 * section. It only stores and returns references. All seven fields start null, and the setters do
 * no checking.
 */
package com.bravero.webser.parenting.miniprogram;

import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.parenting.ParentingBabyData;

import java.util.List;

public class MiniProgramTaskListRes extends CommonRes {

    /**
     * todayList and historyList are separate lists; nothing here prevents a task from appearing in
     * both or moves tasks between them.
     */
    private List<MiniProgramTask> todayList;

    private List<MiniProgramTask> historyList;

    private List<ParentingBabyData> parentingBabyDataList;

    private Long startId;

    private Long listId;

    private Integer startIndex;
    
    /**
     * Boxed Integer with no range enforced; null when unset.
     */
    private Integer section;

    public List<MiniProgramTask> getTodayList() {
        return todayList;
    }

    public void setTodayList(List<MiniProgramTask> todayList) {
        this.todayList = todayList;
    }

    public List<MiniProgramTask> getHistoryList() {
        return historyList;
    }

    public void setHistoryList(List<MiniProgramTask> historyList) {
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
