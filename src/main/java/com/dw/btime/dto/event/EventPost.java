package com.dw.btime.dto.event;

import java.util.Date;
import java.util.List;
import java.io.Serializable;

/**
 * Serializable event post: ids uid, pid and tid, a local value, a list of EventPostItem parts,
 * text, times, counters, status and ranking data. Settable fields are uid, pid, local, itemList,
 * tid, createTime, des, likeNum and liked; the others are read-only through this class.
 */
public class EventPost implements Serializable {

    private static final long serialVersionUID = 1L;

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

    /**
     * local is an Integer on both the post and each EventPostItem; the two are separate fields and
     * setting one does not change the other.
     */
    private Integer local;

    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private List<EventPostItem> itemList;

    public List<EventPostItem> getItemList() {
        return itemList;
    }

    /**
     * Stores the caller's list by reference; later edits to that list change this post, and null
     * is accepted.
     */
    public void setItemList(List<EventPostItem> itemList) {
        this.itemList = itemList;
    }

    private Long tid;

    public Long getTid() {
        return tid;
    }

    public void setTid(Long tid) {
        this.tid = tid;
    }

    /**
     * createTime and updateTime are separate; setCreateTime leaves updateTime unchanged.
     */
    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    private String des;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    private Date babyBirthday;

    public Date getBabyBirthday() {
        return babyBirthday;
    }

    private Integer babyType;

    public Integer getBabyType() {
        return babyType;
    }

    private Date updateTime;

    public Date getUpdateTime() {
        return updateTime;
    }

    private String shareUrl;

    public String getShareUrl() {
        return shareUrl;
    }

    private String secret;

    public String getSecret() {
        return secret;
    }

    private String innerUrl;

    public String getInnerUrl() {
        return innerUrl;
    }

    /**
     * Nothing here keeps likeNum and liked consistent: setting liked to true leaves likeNum at,
     * say, 4 unless the caller also sets it to 5.
     */
    private Integer likeNum;

    public Integer getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(Integer likeNum) {
        this.likeNum = likeNum;
    }

    private Integer visitNum;

    public Integer getVisitNum() {
        return visitNum;
    }

    private Integer shareNum;

    public Integer getShareNum() {
        return shareNum;
    }

    /**
     * hot, status and rankCode are boxed Integer codes; unset ones are null, so compare with
     * equals or null-check before unboxing.
     */
    private Integer hot;

    public Integer getHot() {
        return hot;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private Integer rankCode;

    public Integer getRankCode() {
        return rankCode;
    }

    /**
     * Boolean, so it may be null as well as true or false.
     */
    private Boolean liked;

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    private String rankTag;

    public String getRankTag() {
        return rankTag;
    }
}
