/*
 * Holds one activity record as plain fields with getters, most of them with setters as well. The
 * fields cover ids, the owner, text, times, privacy settings, the entries in itemList, and the
 * comments and likes attached to the record. Every field is boxed, so null marks a value that was
 * never set or never sent. No method here checks any field or links one field to another. Fields
 * without a setter, such as forbidEdit, shareUrl, the has-flags and innerUrl, can be read but not
 * changed from outside.
 */
package com.dw.btime.dto.activity;

import com.bravero.webser.base.BaseObject;
import java.util.Date;
import java.util.List;

public class Activity extends BaseObject {

    private static final long serialVersionUID = 1L;

    private Long BID;

    public Long getBID() {
        return BID;
    }

    public void setBID(Long BID) {
        this.BID = BID;
    }

    private Long actid;

    public Long getActid() {
        return actid;
    }

    public void setActid(Long actid) {
        this.actid = actid;
    }

    /**
     * Each list is stored and returned as the same reference, so changes made through a getter's
     * result alter this object's list.
     */
    private List<ActivityItem> itemList;

    public List<ActivityItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<ActivityItem> itemList) {
        this.itemList = itemList;
    }

    /**
     * forbidEdit may be null, so a caller that unboxes it must check for null first.
     */
    private Boolean forbidEdit;

    public Boolean getForbidEdit() {
        return forbidEdit;
    }

    private Long owner;

    public Long getOwner() {
        return owner;
    }

    public void setOwner(Long owner) {
        this.owner = owner;
    }

    private Integer local;

    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }

    private String shareUrl;

    public String getShareUrl() {
        return shareUrl;
    }

    private String secret;

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    private String des;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    /**
     * When read by a Gson from GsonUtil's builder, each Date field here accepts epoch milliseconds
     * or the "yyyy-MM-dd HH:mm:ss" form.
     */
    private Date actiTime;

    public Date getActiTime() {
        return actiTime;
    }

    public void setActiTime(Date actiTime) {
        this.actiTime = actiTime;
    }

    private String ownerName;

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    private Integer isEdit;

    public Integer getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(Integer isEdit) {
        this.isEdit = isEdit;
    }

    private String visible;

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    private Integer privacy;

    public Integer getPrivacy() {
        return privacy;
    }

    public void setPrivacy(Integer privacy) {
        this.privacy = privacy;
    }

    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * itemNum is stored on its own, and this class does not keep it in step with the size of
     * itemList. The same holds for commentNum and commentList.
     */
    private Integer itemNum;

    public Integer getItemNum() {
        return itemNum;
    }

    public void setItemNum(Integer itemNum) {
        this.itemNum = itemNum;
    }

    private Boolean firstTime;

    /**
     * The boxed value is returned as it is, so writing if (a.isFirstTime()) throws
     * NullPointerException when the field was never filled.
     */
    public Boolean isFirstTime() {
        return firstTime;
    }

    private Integer retryCount;

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    private List<Comment> commentList;

    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }

    private Integer commentNum;

    public Integer getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(Integer commentNum) {
        this.commentNum = commentNum;
    }

    private Date updateTime;

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    private Boolean hasAudio;

    public Boolean getHasAudio() {
        return hasAudio;
    }

    private Boolean hasPhoto;

    public Boolean getHasPhoto() {
        return hasPhoto;
    }

    private Boolean hasVideo;

    public Boolean getHasVideo() {
        return hasVideo;
    }

    private List<QuickLike> likeList;

    public List<QuickLike> getLikeList() {
        return likeList;
    }

    public void setLikeList(List<QuickLike> likeList) {
        this.likeList = likeList;
    }

    private String innerUrl;

    public String getInnerUrl() {
        return innerUrl;
    }
}
