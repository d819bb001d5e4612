/*
 * Records homework receipt state for a Student. remind and remarkStatus can be set, while
 * completeStatus, sid, student, submiterTitle, submitTime, cid and actid are read-only to other
 * Java code.
 */
package com.dw.btime.dto.litclass;

import java.util.Date;
import java.io.Serializable;

public class HomeWorkReceiveInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * remind and both status fields are boxed, so each may be null and needs a null check before
     * unboxing to int.
     */
    private Integer remind;

    public Integer getRemind() {
        return remind;
    }

    public void setRemind(Integer remind) {
        this.remind = remind;
    }

    private Integer completeStatus;

    public Integer getCompleteStatus() {
        return completeStatus;
    }

    private Long sid;

    public Long getSid() {
        return sid;
    }

    private Integer remarkStatus;

    public Integer getRemarkStatus() {
        return remarkStatus;
    }

    public void setRemarkStatus(Integer remarkStatus) {
        this.remarkStatus = remarkStatus;
    }

    /**
     * Returns the stored Student reference itself, so changes made through it affect what this
     * object reports.
     */
    private Student student;

    public Student getStudent() {
        return student;
    }

    private String submiterTitle;

    public String getSubmiterTitle() {
        return submiterTitle;
    }

    private Date submitTime;

    public Date getSubmitTime() {
        return submitTime;
    }

    private Long cid;

    public Long getCid() {
        return cid;
    }

    private Long actid;

    public Long getActid() {
        return actid;
    }
}
