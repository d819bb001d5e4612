/*
 * The shared base for home-page cards; ParentingAlbumCard, ParentingCourseCard and
 * ParentingCourseProcessingCard extend it and add their own payload. These fields hold the title,
 * owner, plan and executing ids, a more-link, a type code, an update time, completion state,
 * participants and exposure. Every field is an object type and defaults to null, so code reading a
 * card cannot assume false or 0 for values never set.
 */
package com.dw.btime.dto.parenting;

import com.bravero.webser.baby.api.Relative;
import com.bravero.webser.base.BaseObject;

import java.util.Date;
import java.util.List;

/**
 * 育儿版首页Card基础类
 */
public class ParentingBaseCard extends BaseObject {
    private String title; // 卡片标题
    private Boolean showTimeline; // 是否显示时间线
    private Long puId;
    private Long planId; // 关联育儿计划
    private String moreUrl; // 查看更多链接url
    private Integer type;
    private Date updateTime;
    /**
     * Boxed, so it is null rather than 0 until set; the 0/1 values match
     * IParenting.ParentingCardStatus NORMAL and COMPLETED.
     */
    private Integer status; //0 表示未完成（默认）   1表示完成
    /**
     * The getter returns this same list, not a copy, so changes made through it reach the card.
     */
    private List<Relative> participators;// 参与的成员
    /**
     * Integer here, while IParenting.ParentingCourseHasExposure declares its 0/1 codes as Long.
     * Integer.equals(Long) is false, so compare the numeric values instead.
     */
    private Integer hasExposure; // 是否曝光
    private Long bid;//执行bid


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getShowTimeline() {
        return showTimeline;
    }

    public void setShowTimeline(Boolean showTimeline) {
        this.showTimeline = showTimeline;
    }

    public Long getPuId() {
        return puId;
    }

    public void setPuId(Long puId) {
        this.puId = puId;
    }

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public String getMoreUrl() {
        return moreUrl;
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public List<Relative> getParticipators() {
        return participators;
    }

    public void setParticipators(List<Relative> participators) {
        this.participators = participators;
    }

    public Integer getHasExposure() {
        return hasExposure;
    }

    public void setHasExposure(Integer hasExposure) {
        this.hasExposure = hasExposure;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }
}
