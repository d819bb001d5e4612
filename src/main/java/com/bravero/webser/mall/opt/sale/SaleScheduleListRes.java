/*
 * CommonRes response holding a flat list of SaleSchedule; the field is package-private, so code in
 * the same package can also set it directly.
 */
package com.bravero.webser.mall.opt.sale;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SaleScheduleListRes extends CommonRes {
    List<SaleSchedule> scheduleList;

    public List<SaleSchedule> getScheduleList() {
        return scheduleList;
    }

    public void setScheduleList(List<SaleSchedule> scheduleList) {
        this.scheduleList = scheduleList;
    }
}
