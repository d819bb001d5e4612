/*
 * Holds one reply to an item comment as a mutable bean, with plain getters and setters and no
 * validation or derived values. Every field is a boxed type or reference, so each stays null until
 * set. It implements Serializable with the serial warning suppressed, so its serialized form
 * follows the declared fields.
 */
package com.bravero.webser.mall.item.entity;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("serial")
public class ItemReplyEntity implements Serializable {
    
    private Long replyid;

    private Date createTime;

    private Long numIId;

    private Long commentid;

    private String replyData;

    /**
     * Integer, not int: an unset status reads as null, and unboxing that null into an int throws
     * NullPointerException.
     */
    private Integer status;

    private Long uid;		// 回复人id

    private Long uidTo;

    private Long replyTo;	// 回复者id

    public Long getReplyid() {
        return replyid;
    }

    public void setReplyid(Long replyid) {
        this.replyid = replyid;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    public Long getCommentid() {
        return commentid;
    }

    public void setCommentid(Long commentid) {
        this.commentid = commentid;
    }

    public String getReplyData() {
        return replyData;
    }

    public void setReplyData(String replyData) {
        this.replyData = replyData;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getUidTo() {
        return uidTo;
    }

    public void setUidTo(Long uidTo) {
        this.uidTo = uidTo;
    }

    public Long getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(Long replyTo) {
        this.replyTo = replyTo;
    }
}
