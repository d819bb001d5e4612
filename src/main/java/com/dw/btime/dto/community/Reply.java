/*
 * Serializable reply record holding ids for itself, its comment, the replied-to reply and two
 * users, plus names, a status, creation time, baby data and the text. Only commentId, replyTo,
 * uid, uidTo and data have setters; the other fields can be read but not assigned through this
 * class.
 */
package com.dw.btime.dto.community;

import java.util.Date;
import java.io.Serializable;

public class Reply implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long commentId;

    public Long getCommentId() {
        return commentId;
    }

    public void setCommentId(Long commentId) {
        this.commentId = commentId;
    }

    private Long id;

    public Long getId() {
        return id;
    }

    /**
     * Date is mutable and the getter returns the stored instance, so changing the returned Date
     * changes this reply.
     */
    private Date babyBirthday;

    public Date getBabyBirthday() {
        return babyBirthday;
    }

    private Integer babyType;

    public Integer getBabyType() {
        return babyType;
    }

    /**
     * replyTo and uidTo are separate fields; setting one does not update the other, and userName
     * and userToName are not derived from the ids here.
     */
    private Long replyTo;

    public Long getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(Long replyTo) {
        this.replyTo = replyTo;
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

    private Date createTime;

    public Date getCreateTime() {
        return createTime;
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

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
