/*
 * One community post: id, cid and uid values, a list of PostData parts, counts of comments,
 * replies and likes, liked and collected flags, a status, a score, a PostMark, dates, a title,
 * share and inner urls, and tracking data. Setters exist for id, cid, uid, the three counts,
 * local, status, postDataList, contentLevel and retryCount; every other field is readable only,
 * and contentLevel is writable only.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.ad.AdTrackApi;
import java.util.Date;
import java.util.List;
import java.io.Serializable;

public class Post implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    private List<AdTrackApi> trackApiList;

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private Boolean liked;

    public Boolean getLiked() {
        return liked;
    }

    /**
     * Counts are boxed Integers that start as null, so code that reads one, adds to it and writes
     * it back through its setter must handle null as a case of its own.
     */
    private Integer commentNum;

    public Integer getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(Integer commentNum) {
        this.commentNum = commentNum;
    }

    private Integer replyNum;

    public Integer getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(Integer replyNum) {
        this.replyNum = replyNum;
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

    private Boolean collected;

    public Boolean getCollected() {
        return collected;
    }

    private Integer likeNum;

    public Integer getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(Integer likeNum) {
        this.likeNum = likeNum;
    }

    /**
     * An Integer, matching the Integer local in PostData; the setter checks no range.
     */
    private Integer local;

    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }

    /**
     * Dates are mutable, and the getters hand out the stored reference rather than a copy.
     */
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

    private Integer score;

    public Integer getScore() {
        return score;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    private PostMark postMark;

    public PostMark getPostMark() {
        return postMark;
    }

    private Date updateTime;

    public Date getUpdateTime() {
        return updateTime;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String shareUrl;

    public String getShareUrl() {
        return shareUrl;
    }

    private String innerUrl;

    public String getInnerUrl() {
        return innerUrl;
    }

    /**
     * Getter and setter pass the list reference through, so a list given to setPostDataList stays
     * shared with the caller.
     */
    private List<PostData> postDataList;

    public List<PostData> getPostDataList() {
        return postDataList;
    }

    public void setPostDataList(List<PostData> postDataList) {
        this.postDataList = postDataList;
    }

    /**
     * Only a setter exists, so this class writes the value and never reads it.
     */
    private Integer contentLevel;

    public void setContentLevel(Integer contentLevel) {
        this.contentLevel = contentLevel;
    }

    /**
     * Readable and writable; the setter checks no bound, so any Integer, including null or a
     * negative value, is kept.
     */
    private Integer retryCount;

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }
}
