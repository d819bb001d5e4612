/*
 * Serializable answer record keyed by qid and aid. It holds the author uid, likeNum and cmntNum
 * counters, liked and dissed flags, creation time, baby birthday and type, a list of ContentData
 * parts and a raw data string. It also carries local and retryCount integers, logTrackInfo, a list
 * of AdTrackApi, articleInfo and status. logTrackInfo, trackApiList, data, articleInfo and status
 * have getters only. AnswerRes returns one of these.
 */
package com.dw.btime.dto.idea;

import com.dw.btime.dto.ad.AdTrackApi;
import java.util.Date;
import java.util.List;
import java.io.Serializable;

public class Answer implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long qid;

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    private Long aid;

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    private Integer local;

    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }

    /**
     * Boxed Integer that is null until set. Code that compares or increments it must handle null
     * before unboxing.
     */
    private Integer retryCount;

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    private Long uid;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private List<AdTrackApi> trackApiList;

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    private String data;

    public String getData() {
        return data;
    }

    private Boolean liked;

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    /**
     * Boxed count, so an expression such as getLikeNum() + 1 throws NullPointerException while the
     * field is null.
     */
    private Integer likeNum;

    public Integer getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(Integer likeNum) {
        this.likeNum = likeNum;
    }

    private Boolean dissed;

    public void setDissed(Boolean dissed) {
        this.dissed = dissed;
    }

    private Integer cmntNum;

    public Integer getCmntNum() {
        return cmntNum;
    }

    public void setCmntNum(Integer cmntNum) {
        this.cmntNum = cmntNum;
    }

    /**
     * java.util.Date is mutable, and the getter returns the stored instance and the setter keeps
     * the one passed in. Modifying either Date therefore changes this answer's createTime.
     */
    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    private Date babyBirthday;

    public Date getBabyBirthday() {
        return babyBirthday;
    }

    public void setBabyBirthday(Date babyBirthday) {
        this.babyBirthday = babyBirthday;
    }

    private Integer babyType;

    public Integer getBabyType() {
        return babyType;
    }

    public void setBabyType(Integer babyType) {
        this.babyType = babyType;
    }

    /**
     * setContentDatas stores the given list itself, so the caller and this object share one list.
     * Passing null clears the field.
     */
    private List<ContentData> contentDatas;

    public List<ContentData> getContentDatas() {
        return contentDatas;
    }

    public void setContentDatas(List<ContentData> contentDatas) {
        this.contentDatas = contentDatas;
    }

    private String articleInfo;

    public String getArticleInfo() {
        return articleInfo;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }
}
