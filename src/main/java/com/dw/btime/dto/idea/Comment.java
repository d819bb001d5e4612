/*
 * Serializable comment record. It holds a cid, the author uid, text in data, status, baby birthday
 * and type, creation time, the aid and qid it refers to, logTrackInfo, likeNum, replyNum, a liked
 * flag and a list of Reply entries. Only uid, data, aid and qid have setters; the other fields are
 * read through getters alone. CommentInfo, CommentListRes and CommentRes all carry Comment
 * instances.
 */
package com.dw.btime.dto.idea;

import java.util.Date;
import java.util.List;
import java.io.Serializable;

public class Comment implements Serializable {

    private static final long serialVersionUID = 1L;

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

    private Long aid;

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    private Long qid;

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private Integer likeNum;

    public Integer getLikeNum() {
        return likeNum;
    }

    private Integer replyNum;

    public Integer getReplyNum() {
        return replyNum;
    }

    private Boolean liked;

    public Boolean getLiked() {
        return liked;
    }

    /**
     * getReplyList returns the stored list itself. Nothing in this class keeps replyNum equal to
     * the size of that list.
     */
    private List<Reply> replyList;

    public List<Reply> getReplyList() {
        return replyList;
    }
}
