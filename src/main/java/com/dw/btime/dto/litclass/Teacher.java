/*
 * Serializable description of one teacher in a class, with identifiers, role fields, a visit
 * counter and timestamps. Name, uid, job and subject have setters, and every other field can only
 * be read through this class.
 */
package com.dw.btime.dto.litclass;

import java.util.Date;
import java.io.Serializable;

public class Teacher implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private Long cid;

    public Long getCid() {
        return cid;
    }

    private Long uid;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    /**
     * No setter is declared for this counter, and it is null when absent, so it needs a null check
     * before arithmetic.
     */
    private Integer visitNum;

    public Integer getVisitNum() {
        return visitNum;
    }

    private Long tid;

    public Long getTid() {
        return tid;
    }

    private String job;

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    private String subject;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    /**
     * Integer, so it is null when absent; compare it with equals, or unbox it only after a null
     * check.
     */
    private Integer right;

    public Integer getRight() {
        return right;
    }

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    private Long inviter;

    public Long getInviter() {
        return inviter;
    }

    /**
     * Read-only Integer that is null when not sent, so sorting teachers by it must handle null
     * values.
     */
    private Integer classOrder;

    public Integer getClassOrder() {
        return classOrder;
    }

    /**
     * The getter returns the stored Date itself rather than a copy, so changes a caller makes to
     * it show up in this Teacher.
     */
    private Date visitTime;

    public Date getVisitTime() {
        return visitTime;
    }

    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    private Date updateTime;

    public Date getUpdateTime() {
        return updateTime;
    }
}
