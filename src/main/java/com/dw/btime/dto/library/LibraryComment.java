/*
 * Models one comment on a library item with its nested LibraryReply list, like and reply counters,
 * and a liked flag. Only uid, itemId, itemType and data have setters; the rest are read-only to
 * other Java code. Nothing here keeps replyNum in step with the size of replyList.
 */
package com.dw.btime.dto.library;

import java.util.Date;
import java.util.List;
import java.io.Serializable;

public class LibraryComment implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long uid;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    private List<LibraryReply> replyList;

    /**
     * Returns the stored list itself; it stays null when no replies were attached, and edits to
     * the returned list change this comment.
     */
    public List<LibraryReply> getReplyList() {
        return replyList;
    }

    private Long id;

    public Long getId() {
        return id;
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

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private Integer likeNum;

    public Integer getLikeNum() {
        return likeNum;
    }

    private Integer replyNum;

    public Integer getReplyNum() {
        return replyNum;
    }

    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Boxed Boolean with three states: TRUE, FALSE, or null when unset. Auto-unboxing null in an
     * if throws NullPointerException.
     */
    private Boolean liked;

    public Boolean getLiked() {
        return liked;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }
}
