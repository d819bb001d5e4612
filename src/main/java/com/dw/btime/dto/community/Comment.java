/*
 * One comment: author uid, pid, a data text, like and reply counts, a liked flag, status, creation
 * time, the author's baby type and birthday, a logTrackInfo string and a list of Reply entries.
 * Only uid, pid and data have setters, so those three are the fields this class lets code fill or
 * replace; the rest have no method here that writes them.
 */
package com.dw.btime.dto.community;

import java.util.Date;
import java.util.List;
import java.io.Serializable;

public class Comment implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private Integer babyType;

    public Integer getBabyType() {
        return babyType;
    }

    private Date babyBirthday;

    public Date getBabyBirthday() {
        return babyBirthday;
    }

    private Long uid;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    private Long pid;

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    private Integer likeNum;

    public Integer getLikeNum() {
        return likeNum;
    }

    private Boolean liked;

    public Boolean getLiked() {
        return liked;
    }

    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    private Integer replyNum;

    public Integer getReplyNum() {
        return replyNum;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private String data;

    public String getData() {
        return data;
    }

    /**
     * Replaces the stored text; no length or null check is made.
     */
    public void setData(String data) {
        this.data = data;
    }

    /**
     * The getter returns the stored list itself, not a copy.
     */
    private List<Reply> replyList;

    public List<Reply> getReplyList() {
        return replyList;
    }
}
