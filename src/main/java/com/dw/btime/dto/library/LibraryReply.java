/*
 * Represents one reply linked by commentId, carrying Long uid, uidTo and replyTo values and its
 * text in data. Those link fields and data are settable. id, status, createTime and both display
 * names are read-only to other Java code.
 */
package com.dw.btime.dto.library;

import java.util.Date;
import java.io.Serializable;

public class LibraryReply implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    private Long commentId;

    public Long getCommentId() {
        return commentId;
    }

    public void setCommentId(Long commentId) {
        this.commentId = commentId;
    }

    private Integer itemId;

    public Integer getItemId() {
        return itemId;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    private Integer itemType;

    public Integer getItemType() {
        return itemType;
    }

    public void setItemType(Integer itemType) {
        this.itemType = itemType;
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

    /**
     * replyTo is a Long here, unlike the String replyto in the litclass Comment, so values cannot
     * pass between the two without conversion.
     */
    private Long replyTo;

    public Long getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(Long replyTo) {
        this.replyTo = replyTo;
    }

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * userName and userToName have no setters, so they are filled only inside the class or through
     * reflection, never by the setters above.
     */
    private String userName;

    public String getUserName() {
        return userName;
    }

    private String userToName;

    public String getUserToName() {
        return userToName;
    }
}
