/*
 * Response carrying a list of ParentingTool entries plus listId, startId and startIndex values
 * over CommonRes.
 */
package com.dw.btime.dto.parenting;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class ParentingToolListRes extends CommonRes{

    private List<ParentingTool> list;
    /**
     * startId and startIndex are plain stored values; nothing here derives them from the list or
     * checks that startIndex falls within it.
     */
    private Long startId;
    private Integer startIndex;
    private Long listId;

    public List<ParentingTool> getList() {
        return list;
    }

    public void setList(List<ParentingTool> list) {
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
