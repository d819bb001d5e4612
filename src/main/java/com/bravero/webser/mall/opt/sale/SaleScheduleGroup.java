/*
 * Serializable bean that groups SaleSchedule entries under one topic date.
 */
package com.bravero.webser.mall.opt.sale;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class SaleScheduleGroup implements Serializable {
    /**
     * A fixed serialVersionUID pins the serialized class version, so recompiling alone does not
     * change it.
     */
    private static final long serialVersionUID = 1312426122043594799L;
    // 选题日
    private Date topicDate;

    private List<SaleSchedule> schedules;

    public Date getTopicDate() {
        return topicDate;
    }

    public void setTopicDate(Date topicDate) {
        this.topicDate = topicDate;
    }

    public List<SaleSchedule> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<SaleSchedule> schedules) {
        this.schedules = schedules;
    }

}
