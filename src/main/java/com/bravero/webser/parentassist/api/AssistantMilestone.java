/*
 * Describes one milestone with an msId, a title, a detail string, a completion Date, two Integer
 * codes (dateType and editable) and a Boolean bornMilestone. It extends BaseObject and only stores
 * values.
 */
package com.bravero.webser.parentassist.api;

import com.bravero.webser.base.BaseObject;

import java.util.Date;

public class AssistantMilestone extends BaseObject {
    private Integer msId;
    private String title;
    private String detail;
    /**
     * The Date is mutable and kept without a copy; a null value stays null.
     */
    private Date completedTime;
    private Integer dateType;
    /**
     * editable is an Integer code rather than a Boolean, while bornMilestone is a Boolean object.
     * Either one can be null, so callers must not unbox them without checking.
     */
    private Integer editable;
    private Boolean bornMilestone;

    public Integer getMsId() {
        return msId;
    }
    public void setMsId(Integer msId) {
        this.msId = msId;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getDetail() {
        return detail;
    }
    public void setDetail(String detail) {
        this.detail = detail;
    }
    public Date getCompletedTime() {
        return completedTime;
    }
    public void setCompletedTime(Date completedTime) {
        this.completedTime = completedTime;
    }
    public Integer getDateType() {
        return dateType;
    }
    public void setDateType(Integer dateType) {
        this.dateType = dateType;
    }
    public Integer getEditable() {
        return editable;
    }
    public void setEditable(Integer editable) {
        this.editable = editable;
    }

    public Boolean getBornMilestone() {
        return bornMilestone;
    }

    public void setBornMilestone(Boolean bornMilestone) {
        this.bornMilestone = bornMilestone;
    }
}
