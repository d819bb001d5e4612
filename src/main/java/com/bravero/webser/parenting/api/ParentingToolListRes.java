/*
 * Carries a list of ParentingTool entries in a CommonRes response, together with startId,
 * startIndex and listId. The three scalars are stored independently of the list, so nothing here
 * keeps them consistent with its contents. All four fields start null.
 */
package com.bravero.webser.parenting.api;

import com.dw.btime.dto.parenting.ParentingTool;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class ParentingToolListRes extends CommonRes {

    private List<ParentingTool> list;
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
