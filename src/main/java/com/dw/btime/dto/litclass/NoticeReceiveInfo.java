/*
 * Records notice receipt state for a Student. remind and status can be set, while sid, student,
 * receiverTitle, receiveTime, cid and actid are read-only to other Java code.
 */
package com.dw.btime.dto.litclass;

import java.util.Date;
import java.io.Serializable;

public class NoticeReceiveInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * remind and status are boxed Integers, so a fresh object reports null for both, and unboxing
     * them then throws NullPointerException.
     */
    private Integer remind;

    public Integer getRemind() {
        return remind;
    }

    public void setRemind(Integer remind) {
        this.remind = remind;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    private Long sid;

    public Long getSid() {
        return sid;
    }

    private Student student;

    public Student getStudent() {
        return student;
    }

    private String receiverTitle;

    public String getReceiverTitle() {
        return receiverTitle;
    }

    /**
     * Returns the stored Date itself, so changing it through setTime alters this object.
     */
    private Date receiveTime;

    public Date getReceiveTime() {
        return receiveTime;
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
