/*
 * Wraps a list of MiniProgramDailyNewsItem in a CommonRes response alongside startId, startIndex
 * and listId. It uses the same item type as MiniProgramDailyNewsCard, so the same item objects can
 * be placed in either holder. All fields start null, and the setters apply no checks.
 */
package com.bravero.webser.parenting.miniprogram;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class MiniProgramDailyNewsListRes extends CommonRes {
    
    private List<MiniProgramDailyNewsItem> list;

    private Long startId;

    private Integer startIndex;

    private Long listId;

    public List<MiniProgramDailyNewsItem> getList() {
        return list;
    }

    public void setList(List<MiniProgramDailyNewsItem> list) {
        this.list = list;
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

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }
}
