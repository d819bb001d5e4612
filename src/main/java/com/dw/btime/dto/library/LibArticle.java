/*
 * Describes an article entry extending BaseObject: categories, counts, description, month range,
 * id, key, like state, picture, publish time, secret, show tag, status, title, type, several urls,
 * a PageContent page and ad tracking data. Fields from categories through innerUrl have both
 * getter and setter; page, news, aid, trackApiIds, trackApiList, extInfo and position are
 * read-only, so code building an article in Java cannot set them. Setters store values as given,
 * with no checks or copies.
 */
package com.dw.btime.dto.library;

import com.bravero.webser.base.BaseObject;
import com.dw.btime.dto.ad.AdTrackApi;
import java.util.Date;
import java.util.List;

public class LibArticle extends BaseObject {

    private static final long serialVersionUID = 1L;

    /**
     * The setter keeps the caller's list itself, so later edits to that list change this article's
     * categories too.
     */
    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    /**
     * Counts such as commentNum, likeNum and visitNum are Integer wrappers; a fresh article
     * returns null, not zero, so adding to one needs a null check first.
     */
    private Integer commentNum;

    public Integer getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(Integer commentNum) {
        this.commentNum = commentNum;
    }

    private String des;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    /**
     * endMonth and startMonth are set independently, with no check that either is present or that
     * start does not exceed end.
     */
    private Integer endMonth;

    public Integer getEndMonth() {
        return endMonth;
    }

    public void setEndMonth(Integer endMonth) {
        this.endMonth = endMonth;
    }

    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    private Boolean liked;

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    private Integer likeNum;

    public Integer getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(Integer likeNum) {
        this.likeNum = likeNum;
    }

    private String picture;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * Date is mutable and held by reference both ways, so changing the Date after setPublishTime
     * or after getPublishTime alters the article.
     */
    private Date publishTime;

    public Date getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(Date publishTime) {
        this.publishTime = publishTime;
    }

    private String secret;

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    private Integer showTag;

    public Integer getShowTag() {
        return showTag;
    }

    public void setShowTag(Integer showTag) {
        this.showTag = showTag;
    }

    private Integer startMonth;

    public Integer getStartMonth() {
        return startMonth;
    }

    public void setStartMonth(Integer startMonth) {
        this.startMonth = startMonth;
    }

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

    public void setTitle(String title) {
        this.title = title;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private Integer visitNum;

    public Integer getVisitNum() {
        return visitNum;
    }

    public void setVisitNum(Integer visitNum) {
        this.visitNum = visitNum;
    }

    private String shareUrl;

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    private String innerUrl;

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    /**
     * From here on, fields have getters only; no code in this class assigns them, so after
     * construction they read null.
     */
    private PageContent page;

    public PageContent getPage() {
        return page;
    }

    private Boolean news;

    public Boolean getNews() {
        return news;
    }

    private Long aid;

    public Long getAid() {
        return aid;
    }

    private String trackApiIds;

    public String getTrackApiIds() {
        return trackApiIds;
    }

    /**
     * trackApiIds and trackApiList are stored separately, and nothing here ties one to the other.
     */
    private List<AdTrackApi> trackApiList;

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    private String extInfo;

    public String getExtInfo() {
        return extInfo;
    }

    private Integer position;

    public Integer getPosition() {
        return position;
    }

}
