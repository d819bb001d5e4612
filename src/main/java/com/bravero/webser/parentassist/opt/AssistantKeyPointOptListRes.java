/*
 * Response wrapper pairing a list of AssistantKeyPointOpt with an allCount, on top of what
 * CommonRes carries.
 */
package com.bravero.webser.parentassist.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

/**
 * 重点关注列表
 */
public class AssistantKeyPointOptListRes extends CommonRes {

    /**
     * Set independently of list and never computed from list.size(), so the two can differ.
     */
    private Long allCount;

    private List<AssistantKeyPointOpt> list;

    public Long getAllCount() {
        return allCount;
    }

    public void setAllCount(Long allCount) {
        this.allCount = allCount;
    }

    public List<AssistantKeyPointOpt> getList() {
        return list;
    }

    public void setList(List<AssistantKeyPointOpt> list) {
        this.list = list;
    }
}
