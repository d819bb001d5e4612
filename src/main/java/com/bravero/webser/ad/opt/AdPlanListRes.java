/*
 * Response type carrying a list of AdPlan entries and an allCount value on top of CommonRes.
 */
package com.bravero.webser.ad.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class AdPlanListRes extends CommonRes {
    private List<AdPlan> adPlanList;

    /**
     * Set separately from the list, so it need not equal the list's size.
     */
    private Integer allCount;

    public List<AdPlan> getAdPlanList() {
        return adPlanList;
    }

    public void setAdPlanList(List<AdPlan> adPlanList) {
        this.adPlanList = adPlanList;
    }

    public Integer getAllCount() {
        return allCount;
    }

    public void setAllCount(Integer allCount) {
        this.allCount = allCount;
    }
}
