/*
 * CommonRes response wrapping a list of SaleScheduleGroup, each of which bundles schedules for one
 * topic date.
 */
package com.bravero.webser.mall.opt.sale;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SaleScheduleGroupListRes extends CommonRes{
    /**
     * This pins the serialized version, so it does not depend on the default the compiler would
     * compute.
     */
    private static final long serialVersionUID = 1312426122043594799L;
    private List<SaleScheduleGroup> scheduleGroups;


    public List<SaleScheduleGroup> getScheduleGroups() {
        return scheduleGroups;
    }

    public void setScheduleGroups(List<SaleScheduleGroup> scheduleGroups) {
        this.scheduleGroups = scheduleGroups;
    }

}
