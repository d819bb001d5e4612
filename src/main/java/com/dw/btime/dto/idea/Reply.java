/*
 * Serializable reply record that links a cid to its author uid and a uidTo. It also holds the rid,
 * text in data, replyTo, status, creation time, baby birthday and type, logTrackInfo, and the
 * userName and userToName strings. Setters cover cid, uid, uidTo, data and replyTo; the other
 * fields have getters only. Comment holds these in replyList, and ReplyListRes returns them as a
 * list.
 */
package com.dw.btime.dto.idea;

import java.util.Date;
import java.io.Serializable;

public class Reply implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long cid;

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    private Long rid;

    public Long getRid() {
        return rid;
    }

    private Long uid;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    private Long uidTo;

    public Long getUidTo() {
        return uidTo;
    }

    public void setUidTo(Long uidTo) {
        this.uidTo = uidTo;
    }

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    private Date babyBirthday;

    public Date getBabyBirthday() {
        return babyBirthday;
    }

    private Integer babyType;

    public Integer getBabyType() {
        return babyType;
    }

    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * replyTo is a Long separate from uidTo. This class sets the two independently and checks no
     * relation between them.
     */
    private Long replyTo;

    public Long getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(Long replyTo) {
        this.replyTo = replyTo;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private String userName;

    public String getUserName() {
        return userName;
    }

    private String userToName;

    public String getUserToName() {
        return userToName;
    }
}
