/*
 * Holds the operating figures for one mall item on top of the detail fields inherited from
 * MallItemDetailDataEntity. It adds post, view and click traffic, post-driven sales, refunds and
 * after-sale counts and amounts. Each figure comes as a lifetime value and a "recent" value. The
 * class has no logic: whatever builds it fills the fields through setters, and readers take them
 * back through getters.
 */
package com.bravero.webser.mall.item.entity;

/**
 * 商品数据实体
 *
 */
public class MallOptItemDataEntity extends MallItemDetailDataEntity {
    /**
     * did is a boxed Long, so it stays null until set. Every metric below is a primitive long that
     * starts at 0, so an unset counter cannot be told apart from a real zero.
     */
    private Long did; // 商品状态ID

    private String gender; //gender

    /**
     * Each lifetime counter here has a recent* twin that is set on its own. Nothing in this class
     * keeps a recent value at or below its total, or keeps the two in step.
     */
    private long postNum; //帖子数

    private long postViewUv; //帖子浏览量

    private long viewUv; //商品帖子浏览量
    /**
     * clickUv and viewUv are separate fields with no link in this class. A click rate has to be
     * worked out by the caller, for example clickUv 30 over viewUv 600 gives 0.05, and the caller
     * must guard against a viewUv of 0.
     */
    private long clickUv; // 团点击量

    /**
     * This class does not define how long the "recent" window is. It is whatever period the code
     * that fills these fields used.
     */
    private long recentPostNum; //最新一段时间参与帖子数

    private long recentPostViewUv; //最新一段时间帖子浏览量

    private long recentViewUv; //最新一段时间商品帖子浏览量

    private long recentClickUv; //最新一段时间团点击量

    private long postSaleVol; //帖子成交量

    private long recentPostSaleVol; //最新一段时间帖子成交量

    /**
     * The refund and after-sale figures come in count/amount pairs. Amounts are plain longs with
     * no unit stated here, so check the producing code before formatting them as money.
     */
    private long regretNum; //退款数量

    private long regretAmount; //退款金额

    private long afterSaleNum; //售后数量

    private long afterSaleAmount; //售后金额

    private long recentRegretNum; //最新一段时间退款数量

    private long recentRegretAmount; //最新一段时间退款金额

    private long recentAfterSaleNum; //最新一段时间售后数量

    private long recentAfterSaleAmount; //最新一段时间售后金额

    public Long getDid() {
        return did;
    }

    public void setDid(Long did) {
        this.did = did;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public long getPostNum() {
        return postNum;
    }

    public void setPostNum(long postNum) {
        this.postNum = postNum;
    }

    public long getPostViewUv() {
        return postViewUv;
    }

    public void setPostViewUv(long postViewUv) {
        this.postViewUv = postViewUv;
    }

    public long getViewUv() {
        return viewUv;
    }

    public void setViewUv(long viewUv) {
        this.viewUv = viewUv;
    }

    public long getClickUv() {
        return clickUv;
    }

    public void setClickUv(long clickUv) {
        this.clickUv = clickUv;
    }

    public long getRecentPostNum() {
        return recentPostNum;
    }

    public void setRecentPostNum(long recentPostNum) {
        this.recentPostNum = recentPostNum;
    }

    public long getRecentPostViewUv() {
        return recentPostViewUv;
    }

    public void setRecentPostViewUv(long recentPostViewUv) {
        this.recentPostViewUv = recentPostViewUv;
    }

    public long getRecentViewUv() {
        return recentViewUv;
    }

    public void setRecentViewUv(long recentViewUv) {
        this.recentViewUv = recentViewUv;
    }

    public long getRecentClickUv() {
        return recentClickUv;
    }

    public void setRecentClickUv(long recentClickUv) {
        this.recentClickUv = recentClickUv;
    }

    public long getPostSaleVol() {
        return postSaleVol;
    }

    public void setPostSaleVol(long postSaleVol) {
        this.postSaleVol = postSaleVol;
    }

    public long getRecentPostSaleVol() {
        return recentPostSaleVol;
    }

    public void setRecentPostSaleVol(long recentPostSaleVol) {
        this.recentPostSaleVol = recentPostSaleVol;
    }

    public long getRegretNum() {
        return regretNum;
    }

    public void setRegretNum(long regretNum) {
        this.regretNum = regretNum;
    }

    public long getRegretAmount() {
        return regretAmount;
    }

    public void setRegretAmount(long regretAmount) {
        this.regretAmount = regretAmount;
    }

    public long getAfterSaleNum() {
        return afterSaleNum;
    }

    public void setAfterSaleNum(long afterSaleNum) {
        this.afterSaleNum = afterSaleNum;
    }

    public long getAfterSaleAmount() {
        return afterSaleAmount;
    }

    public void setAfterSaleAmount(long afterSaleAmount) {
        this.afterSaleAmount = afterSaleAmount;
    }

    public long getRecentRegretNum() {
        return recentRegretNum;
    }

    public void setRecentRegretNum(long recentRegretNum) {
        this.recentRegretNum = recentRegretNum;
    }

    public long getRecentRegretAmount() {
        return recentRegretAmount;
    }

    public void setRecentRegretAmount(long recentRegretAmount) {
        this.recentRegretAmount = recentRegretAmount;
    }

    public long getRecentAfterSaleNum() {
        return recentAfterSaleNum;
    }

    public void setRecentAfterSaleNum(long recentAfterSaleNum) {
        this.recentAfterSaleNum = recentAfterSaleNum;
    }

    public long getRecentAfterSaleAmount() {
        return recentAfterSaleAmount;
    }

    public void setRecentAfterSaleAmount(long recentAfterSaleAmount) {
        this.recentAfterSaleAmount = recentAfterSaleAmount;
    }
}
