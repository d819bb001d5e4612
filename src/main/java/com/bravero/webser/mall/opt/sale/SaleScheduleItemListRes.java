/*
 * Response for one topic date, carrying a list of SaleScheduleItem and a total count. The total is
 * its own field, and nothing here keeps it equal to the size of scheduleItems, so the caller must
 * set both.
 */
package com.bravero.webser.mall.opt.sale;

import com.bravero.webser.commons.api.CommonRes;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class SaleScheduleItemListRes extends CommonRes implements Serializable{
    private static final long serialVersionUID = 1312426122043594799L;
    private Date topicDate;

    private List<SaleScheduleItem> scheduleItems;

    private Integer total;

    public Date getTopicDate() {
        return topicDate;
    }

    public void setTopicDate(Date topicDate) {
        this.topicDate = topicDate;
    }

    public List<SaleScheduleItem> getScheduleItems() {
        return scheduleItems;
    }

    public void setScheduleItems(List<SaleScheduleItem> scheduleItems) {
        this.scheduleItems = scheduleItems;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

}
