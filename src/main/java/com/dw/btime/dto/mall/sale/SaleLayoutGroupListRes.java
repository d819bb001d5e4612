/*
 * Response returning a list of SaleLayoutGroup entries with index, start and hasMore values
 * alongside it. The class only stores these values and computes none of them.
 */
package com.dw.btime.dto.mall.sale;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SaleLayoutGroupListRes extends CommonRes {
    private List<SaleLayoutGroup> groups;
    private Integer index;
    /**
     * A boxed Boolean, so it can be null as well as true or false. A client should check it before
     * unboxing.
     */
    private Boolean hasMore;
    /**
     * The start value is a Long and index is an Integer; each is null until set, and neither is
     * derived from the groups list.
     */
    private Long start;

    public List<SaleLayoutGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<SaleLayoutGroup> groups) {
        this.groups = groups;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(Boolean hasMore) {
        this.hasMore = hasMore;
    }

    public Long getStart() {
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }
}
