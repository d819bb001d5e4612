/*
 * Response type carrying a list of AdOrderPoint entries and an allCount value on top of CommonRes.
 */
package com.bravero.webser.ad.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class AdOrderPointListRes extends CommonRes {
    private static final long serialVersionUID = 1L;

    private List<AdOrderPoint> adOrderPointList;

    /**
     * Set independently of the list, so nothing here keeps it equal to the list's size; it stays
     * null until set.
     */
    private Integer allCount;

    public List<AdOrderPoint> getAdOrderPointList() {
        return adOrderPointList;
    }

    public void setAdOrderPointList(List<AdOrderPoint> adOrderPointList) {
        this.adOrderPointList = adOrderPointList;
    }

    public Integer getAllCount() {
        return allCount;
    }

    public void setAllCount(Integer allCount) {
        this.allCount = allCount;
    }

}
