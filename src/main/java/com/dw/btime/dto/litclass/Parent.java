/*
 * Describes a parent entry. nickName, cid, uid, rsName and relationShip can be set, while sid,
 * visitNum, pid, status, phoneNum, avatar, right, inviter, classOrder and visitTime are read-only
 * to other Java code.
 */
package com.dw.btime.dto.litclass;

import java.util.Date;
import java.io.Serializable;

public class Parent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nickName;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    private Long cid;

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    private Long uid;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    private Long sid;

    public Long getSid() {
        return sid;
    }

    /**
     * rsName and relationShip are stored separately; setting the Integer relationShip does not
     * update the rsName text, so callers set both to keep them aligned.
     */
    private String rsName;

    public String getRsName() {
        return rsName;
    }

    public void setRsName(String rsName) {
        this.rsName = rsName;
    }

    private Integer relationShip;

    public Integer getRelationShip() {
        return relationShip;
    }

    public void setRelationShip(Integer relationShip) {
        this.relationShip = relationShip;
    }

    /**
     * visitNum and visitTime are independent read-only fields, and nothing here increments the
     * count when visitTime changes.
     */
    private Integer visitNum;

    public Integer getVisitNum() {
        return visitNum;
    }

    private Long pid;

    public Long getPid() {
        return pid;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private String phoneNum;

    public String getPhoneNum() {
        return phoneNum;
    }

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    private Integer right;

    public Integer getRight() {
        return right;
    }

    private Long inviter;

    public Long getInviter() {
        return inviter;
    }

    private Integer classOrder;

    public Integer getClassOrder() {
        return classOrder;
    }

    /**
     * Returns the stored Date itself, not a copy, so mutating the result changes this Parent.
     */
    private Date visitTime;

    public Date getVisitTime() {
        return visitTime;
    }
}
