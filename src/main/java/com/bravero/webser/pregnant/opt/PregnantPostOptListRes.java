/*
 * Response body for a page of operated pregnancy posts. It carries the page list, a total count, a
 * paging start id and start index, a list marker, and separate counts for early, middle and late
 * pregnancy.
 */
package com.bravero.webser.pregnant.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class PregnantPostOptListRes extends CommonRes {
    private List<PregnantPostOpt> pregnantPostOptList;
    /**
     * allCount is a separate value from the list size, and nothing here checks that the three
     * phase counts add up to it.
     */
    private Integer allCount;
    /**
     * startId and startIndex are both Long and set independently; the class neither derives one
     * from the other nor validates them.
     */
    private Long startId;
    private Long startIndex;
    private Long listId;//数据可能修改过标识
    private Integer earlyCount;//孕早期数量
    private Integer middleCount;//孕中期数量
    private Integer olderCount;//孕晚期数量

    public List<PregnantPostOpt> getPregnantPostOptList() {
        return pregnantPostOptList;
    }

    public void setPregnantPostOptList(List<PregnantPostOpt> pregnantPostOptList) {
        this.pregnantPostOptList = pregnantPostOptList;
    }

    public Integer getAllCount() {
        return allCount;
    }

    public void setAllCount(Integer allCount) {
        this.allCount = allCount;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

    public Long getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Long startIndex) {
        this.startIndex = startIndex;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public Integer getEarlyCount() {
        return earlyCount;
    }

    public void setEarlyCount(Integer earlyCount) {
        this.earlyCount = earlyCount;
    }

    public Integer getMiddleCount() {
        return middleCount;
    }

    public void setMiddleCount(Integer middleCount) {
        this.middleCount = middleCount;
    }

    public Integer getOlderCount() {
        return olderCount;
    }

    public void setOlderCount(Integer olderCount) {
        this.olderCount = olderCount;
    }

}
