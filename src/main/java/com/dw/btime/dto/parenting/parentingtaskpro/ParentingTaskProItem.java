/*
 * Keeps an item's bid, taskId, completion Date and completeStatus, plus title, url, icon and
 * logTrackInfo strings. completeStatus is the only field with a setter, so callers can change it
 * while the rest stay as loaded.
 */
package com.dw.btime.dto.parenting.parentingtaskpro;

import java.util.Date;
import java.io.Serializable;

public class ParentingTaskProItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long bid;

    public Long getBid() {
        return bid;
    }

    private Long taskId;

    public Long getTaskId() {
        return taskId;
    }

    /**
     * completedTime is returned as the stored mutable Date, so changing the returned object
     * changes this item.
     */
    private Date completedTime;

    public Date getCompletedTime() {
        return completedTime;
    }

    private Integer completeStatus;

    public Integer getCompleteStatus() {
        return completeStatus;
    }

    public void setCompleteStatus(Integer completeStatus) {
        this.completeStatus = completeStatus;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String icon;

    public String getIcon() {
        return icon;
    }
}
