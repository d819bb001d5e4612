/*
 * Describes one homework submission: hid, cid, sid and actid links, owner details, a list of
 * HomeWorkSubmitDataItem entries, and fields named retryCount, isEdit and local. Most fields have
 * getters and setters. submitType, hasVideo, hasPhoto, hasAudio and itemNum have only setters, so
 * other Java code can write them but not read them back. Nothing in the class derives itemNum or
 * the has flags from itemList, so they agree only if callers set them together.
 */
package com.dw.btime.dto.litclass;

import java.util.Date;
import java.util.List;
import java.io.Serializable;

public class HomeWorkSubmitData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer local;

    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }

    /**
     * isEdit is an Integer, not a Boolean, so it can be null or any int value. Code that tests it
     * needs a null check before comparing.
     */
    private Integer isEdit;

    public Integer getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(Integer isEdit) {
        this.isEdit = isEdit;
    }

    private Long actid;

    public Long getActid() {
        return actid;
    }

    public void setActid(Long actid) {
        this.actid = actid;
    }

    private Long cid;

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    private Long sid;

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    private Long hid;

    public Long getHid() {
        return hid;
    }

    public void setHid(Long hid) {
        this.hid = hid;
    }

    /**
     * Getter and setter pass the same list reference through. For example, after
     * setItemList(items), calling items.add(x) makes getItemList().size() grow by one.
     */
    private List<HomeWorkSubmitDataItem> itemList;

    public List<HomeWorkSubmitDataItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<HomeWorkSubmitDataItem> itemList) {
        this.itemList = itemList;
    }

    /**
     * Boxed Integer that starts as null, not zero. On a fresh object,
     * setRetryCount(getRetryCount() + 1) throws NullPointerException.
     */
    private Integer retryCount;

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    private Integer submitType;

    public void setSubmitType(Integer submitType) {
        this.submitType = submitType;
    }

    private Long owner;

    public Long getOwner() {
        return owner;
    }

    public void setOwner(Long owner) {
        this.owner = owner;
    }

    private String ownerName;

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    private Date updateTime;

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    private String des;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    private String ownerAvatar;

    public String getOwnerAvatar() {
        return ownerAvatar;
    }

    public void setOwnerAvatar(String ownerAvatar) {
        this.ownerAvatar = ownerAvatar;
    }

    /**
     * Boxed Boolean, so unset is null rather than false.
     */
    private Boolean hasVideo;

    public void setHasVideo(Boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    private Boolean hasPhoto;

    public void setHasPhoto(Boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    private Boolean hasAudio;

    public void setHasAudio(Boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    private Integer itemNum;

    public void setItemNum(Integer itemNum) {
        this.itemNum = itemNum;
    }
}
