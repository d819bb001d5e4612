/*
 * Carries one activity record as a mutable bean in which every field is a boxed value or reference
 * that starts as null. Each field changes only through its paired setter and is read back through
 * its getter. No method checks, converts or copies a value, so the object always holds exactly
 * what the last setter was given. The three lists hold item, quick-like and comment objects from
 * the litclass DTO package. The counts, flags and time values sit beside those lists as separate
 * fields that nothing here keeps in step with them.
 */
package com.bravero.webser.litclass.api;

import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.Comment;
import com.dw.btime.dto.litclass.QuickLike;
import com.bravero.webser.base.BaseObject;

import java.util.List;

/**
 * Members declared in BaseObject travel with each activity alongside the fields below.
 */
public class Activity extends BaseObject {
    private Long actid;
    private Integer ownerType;
    private Long cid;
    private String des;
    private Integer type;
    private Long owner;
    private String ownerName;
    private String secret;
    /**
     * itemNum is stored apart from itemList, and setting one never updates the other. For example,
     * an itemList with 3 entries and an itemNum left at 2 keeps reporting 2, so a caller that
     * changes the list must also set the count if readers rely on it.
     */
    private Integer itemNum;
    /**
     * commentNum is likewise independent of commentList; neither is derived from the other here.
     */
    private Integer commentNum;
    private Integer status;
    private List<ActivityItem> itemList;
    private List<QuickLike> likeList;
    private List<Comment> commentList;
    private Integer retryCount;
    private Integer local;
    private Integer isEdit;
    private Integer privacy;
    /**
     * The has* flags are Boolean objects, so each one can be true, false or null. Unboxing a null
     * flag into a boolean condition throws NullPointerException, so check for null first.
     */
    private Boolean hasPraise;
    private Boolean hasNotice;
    private Boolean hasHomeWork;
    private Boolean hasPhoto;
    private Boolean hasVideo;
    private Boolean hasAudio;
    private String visible;
    private String visibleSid;
    /**
     * hasLike, likeList and likeItems are three separate fields; none is computed from the others,
     * so they can disagree.
     */
    private Boolean hasLike;
    private String likeItems;
    private String shareUrl;
    /**
     * The time fields are stored as given with no ordering check, so updateTime may hold a smaller
     * value than createTime.
     */
    private Long updateTime;
    private Long createTime;
    private Long actiTime;
    private String innerUrl;

    public Long getActid() {
        return actid;
    }

    public void setActid(Long actid) {
        this.actid = actid;
    }

    public Integer getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(Integer ownerType) {
        this.ownerType = ownerType;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getOwner() {
        return owner;
    }

    public void setOwner(Long owner) {
        this.owner = owner;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public Integer getItemNum() {
        return itemNum;
    }

    public void setItemNum(Integer itemNum) {
        this.itemNum = itemNum;
    }

    public Integer getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(Integer commentNum) {
        this.commentNum = commentNum;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Returns the stored list reference itself, so adding or removing entries through the result
     * changes this activity's list. The result is null until setItemList is called.
     */
    public List<ActivityItem> getItemList() {
        return itemList;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes the caller makes to
     * that list show up through getItemList.
     */
    public void setItemList(List<ActivityItem> itemList) {
        this.itemList = itemList;
    }

    public List<QuickLike> getLikeList() {
        return likeList;
    }

    public void setLikeList(List<QuickLike> likeList) {
        this.likeList = likeList;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }

    /**
     * isEdit is an Integer rather than a Boolean, so the getter returns whatever number was
     * stored, or null if none was set.
     */
    public Integer getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(Integer isEdit) {
        this.isEdit = isEdit;
    }

    public Integer getPrivacy() {
        return privacy;
    }

    public void setPrivacy(Integer privacy) {
        this.privacy = privacy;
    }

    public Boolean getHasPraise() {
        return hasPraise;
    }

    public void setHasPraise(Boolean hasPraise) {
        this.hasPraise = hasPraise;
    }

    public Boolean getHasNotice() {
        return hasNotice;
    }

    public void setHasNotice(Boolean hasNotice) {
        this.hasNotice = hasNotice;
    }

    public Boolean getHasHomeWork() {
        return hasHomeWork;
    }

    public void setHasHomeWork(Boolean hasHomeWork) {
        this.hasHomeWork = hasHomeWork;
    }

    public Boolean getHasPhoto() {
        return hasPhoto;
    }

    public void setHasPhoto(Boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public Boolean getHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(Boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public Boolean getHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(Boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getVisibleSid() {
        return visibleSid;
    }

    public void setVisibleSid(String visibleSid) {
        this.visibleSid = visibleSid;
    }

    public Boolean getHasLike() {
        return hasLike;
    }

    public void setHasLike(Boolean hasLike) {
        this.hasLike = hasLike;
    }

    public String getLikeItems() {
        return likeItems;
    }

    public void setLikeItems(String likeItems) {
        this.likeItems = likeItems;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getActiTime() {
        return actiTime;
    }

    public void setActiTime(Long actiTime) {
        this.actiTime = actiTime;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }
}
