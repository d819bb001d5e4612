/*
 * Serializable mutable promotion header: identity, type, status, title, two description strings,
 * belong and limitDay codes, four timestamps, an operator id and a set id, plus a list of
 * promotion items. It performs no logic; callers fill it through setters and read it through
 * getters, and the item list nests the per-line details held by MallSetPromotionItem.
 */
package com.bravero.webser.mall.opt.coupons;

import java.util.Date;
import java.util.List;
import java.io.Serializable;

public class MallSetPromotion implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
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

    private String des;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    private String useDes;

    public String getUseDes() {
        return useDes;
    }

    public void setUseDes(String useDes) {
        this.useDes = useDes;
    }

    private Integer belong;

    public Integer getBelong() {
        return belong;
    }

    public void setBelong(Integer belong) {
        this.belong = belong;
    }

    /**
     * Boxed Integer, so an unset limitDay is null rather than 0; unboxing it in arithmetic throws
     * NullPointerException.
     */
    private Integer limitDay;

    public Integer getLimitDay() {
        return limitDay;
    }

    public void setLimitDay(Integer limitDay) {
        this.limitDay = limitDay;
    }

    private Date addTime;

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    private Date updateTime;

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * startTime and endTime are independent Date fields; no check keeps startTime before endTime,
     * and each getter returns the stored mutable reference.
     */
    private Date startTime;

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    private Date endTime;

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    private Long optId;

    public Long getOptId() {
        return optId;
    }

    public void setOptId(Long optId) {
        this.optId = optId;
    }

    private Long setId;

    public Long getSetId() {
        return setId;
    }

    public void setSetId(Long setId) {
        this.setId = setId;
    }

    /**
     * The setter keeps the caller's list reference, so the list is shared rather than copied; it
     * stays null when no items are set.
     */
    private List<MallSetPromotionItem> promotionItems;

    public List<MallSetPromotionItem> getPromotionItems() {
        return promotionItems;
    }

    public void setPromotionItems(List<MallSetPromotionItem> promotionItems) {
        this.promotionItems = promotionItems;
    }
}
