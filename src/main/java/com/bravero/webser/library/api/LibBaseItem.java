/*
 * Serializable library item that bundles identity (id, type, status), display text, publish time,
 * picture, a startMonth to endMonth range, four counters, a liked flag, secret and key strings,
 * tagging and source data, and share and inner links. Each field except logTrackInfo has both a
 * getter and a setter, and none of them validates input. All fields are boxed or reference types,
 * so any of them can be null when left unset.
 */
package com.bravero.webser.library.api;

import java.util.Date;
import java.io.Serializable;

public class LibBaseItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    public Integer getId() {
        return id;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    /**
     * Its setter sits beside the getter, but it behaves like the other setters and stores the
     * value as given.
     */
    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String des;

    public String getDes() {
        return des;
    }

    /**
     * Stored by reference: setPublishTime keeps the caller's Date, and the getter hands back that
     * same mutable instance.
     */
    private Date publishTime;

    public Date getPublishTime() {
        return publishTime;
    }

    private String picture;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * Nothing ties startMonth to endMonth, so a start above the end is stored as given.
     */
    private Integer startMonth;

    public Integer getStartMonth() {
        return startMonth;
    }

    private Integer endMonth;

    public Integer getEndMonth() {
        return endMonth;
    }

    /**
     * likeNum, visitNum, outerVisitNum and commentNum are plain boxed counts; this class never
     * increments them and does not reject negative values.
     */
    private Integer likeNum;

    public Integer getLikeNum() {
        return likeNum;
    }

    private Integer visitNum;

    public Integer getVisitNum() {
        return visitNum;
    }

    private Integer outerVisitNum;

    public Integer getOuterVisitNum() {
        return outerVisitNum;
    }

    private Integer commentNum;

    public Integer getCommentNum() {
        return commentNum;
    }

    /**
     * A Boolean object, so it can be true, false or null; code that unboxes it must handle null.
     */
    private Boolean liked;

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    /**
     * secret and key are ordinary non-transient fields, so they are serialized along with the rest
     * of the object.
     */
    private String secret;

    public String getSecret() {
        return secret;
    }

    private String key;

    public String getKey() {
        return key;
    }

    private Integer showTag;

    public Integer getShowTag() {
        return showTag;
    }

    private Integer source;

    public Integer getSource() {
        return source;
    }

    private String sourceName;

    public String getSourceName() {
        return sourceName;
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
     * No setter exists for this field, so none of this class's methods assign it, unlike every
     * other field.
     */
    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setPublishTime(Date publishTime) {
        this.publishTime = publishTime;
    }

    public void setStartMonth(Integer startMonth) {
        this.startMonth = startMonth;
    }

    public void setEndMonth(Integer endMonth) {
        this.endMonth = endMonth;
    }

    public void setLikeNum(Integer likeNum) {
        this.likeNum = likeNum;
    }

    public void setVisitNum(Integer visitNum) {
        this.visitNum = visitNum;
    }

    public void setOuterVisitNum(Integer outerVisitNum) {
        this.outerVisitNum = outerVisitNum;
    }

    public void setCommentNum(Integer commentNum) {
        this.commentNum = commentNum;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setShowTag(Integer showTag) {
        this.showTag = showTag;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }
}
