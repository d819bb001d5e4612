/*
 * Carries per-item metrics keyed by numIId: a month range and gender, an order value, and paired
 * cumulative and recent counters for views, clicks, orders, refunds and after-sale cases, plus the
 * time they were counted. Each value is a separate field with a plain getter and setter, so no
 * figure is derived from another here. Whoever fills the object must keep related counters
 * consistent.
 */
package com.bravero.webser.mall.item.entity;

import java.io.Serializable;
import java.util.Date;

public class MallItemExtraEntity implements Serializable {
	
    /**
     * Implements Serializable without a fixed version id, so the computed one shifts whenever a
     * field is added, removed or retyped. Objects serialized before such a change will then not
     * deserialize.
     */
    private Long numIId;

    /**
     * No rule here keeps startMonth at or below endMonth. Both can be null, so callers comparing
     * them must handle that.
     */
    private Integer startMonth; // 适合第一宝贝的开始月龄

    private Integer endMonth; // 适合第一宝贝的结束月龄

    /**
     * Free-form String; no set of allowed values is enforced.
     */
    private String gender; // 适合性别

    /**
     * An Integer that may be null; this class applies no ordering itself.
     */
    private Integer order; // 权重

    /**
     * Not refreshed when other setters run; it changes only through setUpdateTime.
     */
    private Date updateTime;

    /**
     * Every counter below is a Long wrapper that starts null, not 0. Adding them up, for example
     * postNum + recentPostNum, throws NullPointerException unless each was set.
     */
    private Long postNum; // 累加历史点击pv

    private Long postViewUv; // 累加历史浏览uv

    private Long viewUv; // 历史浏览uv

    private Long clickUv; // 历史点击uv

    /**
     * Recent figures are held apart from the cumulative ones. Nothing here adds a recent value
     * into its cumulative partner or checks that recent does not exceed it.
     */
    private Long recentPostNum; // 最近点击pv

    private Long recentPostViewUv; // 最近浏览uv

    private Long recentViewUv; // 最近浏览uv

    private Long recentClickUv; // 最近点击uv

    private Long recentPostSaleVol; // 最近点击到下单
    
    private Long postSaleVol; // 点击到下单(累计)
    
    /**
     * Stored as given, with no link to updateTime. The setter keeps the caller's Date instance, so
     * mutating it later changes this value too.
     */
    private Date countTime; // 统计时间
    
    private Long regretNum; // 订单退款数量
    
    /**
     * Amount fields are Long with no unit fixed by this class. Nothing here relates regretAmount
     * to afterSaleAmount or to their counts.
     */
    private Long regretAmount; // 订单退款金额
    
    private Long afterSaleNum; // 订单售后数量
    
    private Long afterSaleAmount; // 订单售后金额
    
    private Long recentRegretNum; // 最近订单退款数量
    
    private Long recentRegretAmount; // 最近订单退款金额
    
    private Long recentAfterSaleNum; // 最近订单售后数量
    
    private Long recentAfterSaleAmount; // 最近订单售后金额
    
    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    public Integer getStartMonth() {
        return startMonth;
    }

    public void setStartMonth(Integer startMonth) {
        this.startMonth = startMonth;
    }

    public Integer getEndMonth() {
        return endMonth;
    }

    public void setEndMonth(Integer endMonth) {
        this.endMonth = endMonth;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Long getPostNum() {
        return postNum;
    }

    public void setPostNum(Long postNum) {
        this.postNum = postNum;
    }

    public Long getPostViewUv() {
        return postViewUv;
    }

    public void setPostViewUv(Long postViewUv) {
        this.postViewUv = postViewUv;
    }

    public Long getViewUv() {
        return viewUv;
    }

    public void setViewUv(Long viewUv) {
        this.viewUv = viewUv;
    }

    public Long getClickUv() {
        return clickUv;
    }

    public void setClickUv(Long clickUv) {
        this.clickUv = clickUv;
    }

    public Long getRecentPostNum() {
        return recentPostNum;
    }

    public void setRecentPostNum(Long recentPostNum) {
        this.recentPostNum = recentPostNum;
    }

    public Long getRecentPostViewUv() {
        return recentPostViewUv;
    }

    public void setRecentPostViewUv(Long recentPostViewUv) {
        this.recentPostViewUv = recentPostViewUv;
    }

    public Long getRecentViewUv() {
        return recentViewUv;
    }

    public void setRecentViewUv(Long recentViewUv) {
        this.recentViewUv = recentViewUv;
    }

    public Long getRecentClickUv() {
        return recentClickUv;
    }

    public void setRecentClickUv(Long recentClickUv) {
        this.recentClickUv = recentClickUv;
    }

    public Long getRecentPostSaleVol() {
        return recentPostSaleVol;
    }

    public void setRecentPostSaleVol(Long recentPostSaleVol) {
        this.recentPostSaleVol = recentPostSaleVol;
    }

    public Long getPostSaleVol() {
        return postSaleVol;
    }

    public void setPostSaleVol(Long postSaleVol) {
        this.postSaleVol = postSaleVol;
    }

    public Date getCountTime() {
        return countTime;
    }

    public void setCountTime(Date countTime) {
        this.countTime = countTime;
    }

    public Long getRegretNum() {
        return regretNum;
    }

    public void setRegretNum(Long regretNum) {
        this.regretNum = regretNum;
    }

    public Long getRegretAmount() {
        return regretAmount;
    }

    public void setRegretAmount(Long regretAmount) {
        this.regretAmount = regretAmount;
    }

    public Long getAfterSaleNum() {
        return afterSaleNum;
    }

    public void setAfterSaleNum(Long afterSaleNum) {
        this.afterSaleNum = afterSaleNum;
    }

    public Long getAfterSaleAmount() {
        return afterSaleAmount;
    }

    public void setAfterSaleAmount(Long afterSaleAmount) {
        this.afterSaleAmount = afterSaleAmount;
    }

    public Long getRecentRegretNum() {
        return recentRegretNum;
    }

    public void setRecentRegretNum(Long recentRegretNum) {
        this.recentRegretNum = recentRegretNum;
    }

    public Long getRecentRegretAmount() {
        return recentRegretAmount;
    }

    public void setRecentRegretAmount(Long recentRegretAmount) {
        this.recentRegretAmount = recentRegretAmount;
    }

    public Long getRecentAfterSaleNum() {
        return recentAfterSaleNum;
    }

    public void setRecentAfterSaleNum(Long recentAfterSaleNum) {
        this.recentAfterSaleNum = recentAfterSaleNum;
    }

    public Long getRecentAfterSaleAmount() {
        return recentAfterSaleAmount;
    }

    public void setRecentAfterSaleAmount(Long recentAfterSaleAmount) {
        this.recentAfterSaleAmount = recentAfterSaleAmount;
    }

}
