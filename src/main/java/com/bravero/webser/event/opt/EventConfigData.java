/*
 * Holds one event's configuration as a mutable bean with sharing settings, an event code range,
 * and parallel award, coupon, message, detail and picture settings for new, returning and paying
 * users. It contains no logic beyond a getter and setter pair for each field, so values come back
 * exactly as stored and every field is null until its setter runs. Nothing here checks that
 * related fields agree with each other, so callers that read one group of settings must not assume
 * another group was filled in too.
 */
package com.bravero.webser.event.opt;

/**
 * No constructor is declared, so Java supplies the no-argument one; every field is a boxed or
 * String type, which lets an unset value read back as null rather than 0.
 */
public class EventConfigData {

    //判断用户是否已分享的活动ID
    private Integer shareMessage;
    /**
     * These share strings are stored as given, with no trimming, length check or format check, so
     * an empty string and null stay distinct.
     */
    private String shareDetail;
    private String shareMessageTitle;
    private String shareMessageDes;
    private String shareMessageUrl;
    //是否支持多次分享
    private String  repeatable;

    /**
     * Returns the raw string; no parsing into a flag happens here, so each caller decides how to
     * read its value.
     */
    public String getRepeatable() {
        return repeatable;
    }

    public void setRepeatable(String repeatable) {
        this.repeatable = repeatable;
    }


    /**
     * These accessors sit above the fields they use, which are declared further down; Java
     * resolves field names across the whole class body, so the order has no effect on behaviour.
     */
    public Integer getShareAwardType() {
        return shareAwardType;
    }

    public void setShareAwardType(Integer shareAwardType) {
        this.shareAwardType = shareAwardType;
    }

    public String getShareUserCoupon() {
        return shareUserCoupon;
    }

    public void setShareUserCoupon(String shareUserCoupon) {
        this.shareUserCoupon = shareUserCoupon;
    }
    /**
     * Being an Integer, an unset award type reads back as null, and unboxing that into an int at a
     * call site would throw NullPointerException.
     */
    private Integer shareAwardType ;
                         //	0-礼品券,1-红包/优惠券
    private String  shareUserCoupon;
    /**
     * The code range is kept as two independent values: either may be null alone, and nothing
     * keeps eventCodeStart at or below eventCodeEnd.
     */
    private Integer eventCodeStart;
    private Integer eventCodeEnd;

    public Integer getEventCodeStart() {
        return eventCodeStart;
    }

    public void setEventCodeStart(Integer eventCodeStart) {
        this.eventCodeStart = eventCodeStart;
    }

    public Integer getEventCodeEnd() {
        return eventCodeEnd;
    }

    public void setEventCodeEnd(Integer eventCodeEnd) {
        this.eventCodeEnd = eventCodeEnd;
    }

    //是否是新用户活动 新用户活动时传参： 1+2+3+4  老用户活动传参：5+6+7+8+9
    //1.新用户赠送奖励类别
    private Integer newEnrollAwardType;

    public String getA2PicUrl() {
        return A2PicUrl;
    }

    /**
     * The bare assignment reaches the field because the parameter a2PicUrl differs from A2PicUrl
     * only in case and Java names are case-sensitive; renaming the parameter to A2PicUrl would
     * make this line assign the parameter to itself and leave the field unchanged.
     */
    public void setA2PicUrl(String a2PicUrl) {
        A2PicUrl = a2PicUrl;
    }

    //2.新用户活动活动赠送活动 礼品券ID
    private String newUserCoupon;
    //3.赠送活动结束后发送消息类型
    private Integer newMessage;
    //4.用户参与限制
    private String newDetail;

    //用户参与注册日期
    private Integer newUserCouponLimit;

    //5.老用户赠送奖励类别
    private Integer oldEnrollAwardType;
    //6.老用户的赠送活动的礼品券ID
    private String oldUserCoupon;
    //7.老用户活动样式
    private Integer oldMessage;
    //8.老用户参与限制
    private String oldDetail;
    //9.老用户领取成功活动图
    private String oldPicUrl;

    //is_prize=1-付费   10.付费用户赠送奖励类别
    private Integer postUserAwardType;
    //11.付费用户赠送活动的礼品券id
    private String postUserCoupon;
    //12.付费用户活动样式
    private Integer postMessage;
    //13.付费用户参与活动限制
    private String postDetail;
    //16.付费用户领取活动成功图
    private  String prizePicUrl;
    //17.付费用户参与活动分享

    private String A2PicUrl;


    //付费用户活动样式
    private Integer prizeMessage;
    //付费用户参与活动限制
    private String prizeDetail;
    /**
     * These two strings are independent of prizeMessage; no setter here updates more than its own
     * field.
     */
    private String prizeMessageTitle;
    private String prizeMessageDes;

    public Integer getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(Integer shareMessage) {
        this.shareMessage = shareMessage;
    }

    public String getShareDetail() {
        return shareDetail;
    }

    public void setShareDetail(String shareDetail) {
        this.shareDetail = shareDetail;
    }

    public String getShareMessageTitle() {
        return shareMessageTitle;
    }

    public void setShareMessageTitle(String shareMessageTitle) {
        this.shareMessageTitle = shareMessageTitle;
    }

    public String getShareMessageDes() {
        return shareMessageDes;
    }

    public void setShareMessageDes(String shareMessageDes) {
        this.shareMessageDes = shareMessageDes;
    }

    public String getShareMessageUrl() {
        return shareMessageUrl;
    }

    public void setShareMessageUrl(String shareMessageUrl) {
        this.shareMessageUrl = shareMessageUrl;
    }

    public Integer getNewEnrollAwardType() {
        return newEnrollAwardType;
    }

    public void setNewEnrollAwardType(Integer newEnrollAwardType) {
        this.newEnrollAwardType = newEnrollAwardType;
    }

    public String getNewUserCoupon() {
        return newUserCoupon;
    }

    public void setNewUserCoupon(String newUserCoupon) {
        this.newUserCoupon = newUserCoupon;
    }

    public Integer getNewMessage() {
        return newMessage;
    }

    public void setNewMessage(Integer newMessage) {
        this.newMessage = newMessage;
    }

    public String getNewDetail() {
        return newDetail;
    }

    public void setNewDetail(String newDetail) {
        this.newDetail = newDetail;
    }

    public Integer getNewUserCouponLimit() {
        return newUserCouponLimit;
    }

    public void setNewUserCouponLimit(Integer newUserCouponLimit) {
        this.newUserCouponLimit = newUserCouponLimit;
    }

    public Integer getOldEnrollAwardType() {
        return oldEnrollAwardType;
    }

    public void setOldEnrollAwardType(Integer oldEnrollAwardType) {
        this.oldEnrollAwardType = oldEnrollAwardType;
    }

    public String getOldUserCoupon() {
        return oldUserCoupon;
    }

    public void setOldUserCoupon(String oldUserCoupon) {
        this.oldUserCoupon = oldUserCoupon;
    }

    public Integer getOldMessage() {
        return oldMessage;
    }

    public void setOldMessage(Integer oldMessage) {
        this.oldMessage = oldMessage;
    }

    public String getOldDetail() {
        return oldDetail;
    }

    public void setOldDetail(String oldDetail) {
        this.oldDetail = oldDetail;
    }

    public String getOldPicUrl() {
        return oldPicUrl;
    }

    public void setOldPicUrl(String oldPicUrl) {
        this.oldPicUrl = oldPicUrl;
    }

    /**
     * The post-prefixed and prize-prefixed groups are separate fields with no link between them,
     * so writing postMessage leaves prizeMessage untouched and the other way round.
     */
    public Integer getPostUserAwardType() {
        return postUserAwardType;
    }

    public void setPostUserAwardType(Integer postUserAwardType) {
        this.postUserAwardType = postUserAwardType;
    }

    public String getPostUserCoupon() {
        return postUserCoupon;
    }

    public void setPostUserCoupon(String postUserCoupon) {
        this.postUserCoupon = postUserCoupon;
    }

    public Integer getPostMessage() {
        return postMessage;
    }

    public void setPostMessage(Integer postMessage) {
        this.postMessage = postMessage;
    }

    public String getPostDetail() {
        return postDetail;
    }

    public void setPostDetail(String postDetail) {
        this.postDetail = postDetail;
    }

    public Integer getPrizeMessage() {
        return prizeMessage;
    }

    public void setPrizeMessage(Integer prizeMessage) {
        this.prizeMessage = prizeMessage;
    }

    public String getPrizeDetail() {
        return prizeDetail;
    }

    public void setPrizeDetail(String prizeDetail) {
        this.prizeDetail = prizeDetail;
    }

    public String getPrizePicUrl() {
        return prizePicUrl;
    }

    public void setPrizePicUrl(String prizePicUrl) {
        this.prizePicUrl = prizePicUrl;
    }

    public String getPrizeMessageTitle() {
        return prizeMessageTitle;
    }

    public void setPrizeMessageTitle(String prizeMessageTitle) {
        this.prizeMessageTitle = prizeMessageTitle;
    }

    public String getPrizeMessageDes() {
        return prizeMessageDes;
    }

    public void setPrizeMessageDes(String prizeMessageDes) {
        this.prizeMessageDes = prizeMessageDes;
    }
}
