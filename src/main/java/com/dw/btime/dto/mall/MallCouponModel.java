/*
 * Serializable definition of one coupon: time window, counts, status, spend condition, per-user
 * limit, texts, links and type markers. Only getCondition adds logic, mapping a null condition to
 * 0; every other accessor passes its field through unchanged. MallCouponData, MallCouponDetailRes,
 * MallCouponModelRes and MallCouponModelListRes carry instances of it.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;
import java.util.Date;

public class MallCouponModel implements Serializable {
    private Long mid;
    /**
     * startTime and endTime are stored as given; nothing checks that the start precedes the end,
     * and the Date objects are not copied.
     */
    private Date startTime;
    private Date endTime;
    /**
     * totalCount and usedCount are independent Integers; nothing keeps usedCount at or below
     * totalCount.
     */
    private Integer totalCount;
    private Integer usedCount;
    private Integer status;
    private Date publishTime;
    /**
     * condition is a Long; its getter never returns null, though the raw field can hold null.
     */
    private Long condition;
    private Integer userLimit;
    /**
     * Stored and returned as a plain String with no masking.
     */
    private String secret;
    private Integer freeDelivery;
    private String title;
    private String des;
    private Integer dispCount;
    /**
     * fee is a Long in whole units like condition; MallCouponData.discount uses the same type.
     */
    private Long fee;
    private String useTitle;   
    private String detailUrl;
    private Integer belong;
    /**
     * limitDay is an Integer kept beside startTime and endTime; nothing here computes an end time
     * from it.
     */
    private Integer limitDay;
    /**
     * data is an opaque String; this class never parses it.
     */
    private String data;
    private Integer couponType;
    private String url;
    /**
     * couponUsagePrefix and couponUsage are separate strings; nothing here joins them.
     */
    private String couponUsagePrefix;
    private String couponUsage;

    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public Integer getLimitDay() {
        return limitDay;
    }
    public void setLimitDay(Integer limitDay) {
        this.limitDay = limitDay;
    }
    public Integer getCouponType() {
        return couponType;
    }
    public void setCouponType(Integer couponType) {
        this.couponType = couponType;
    }
    public String getData() {
        return data;
    }
    public void setData(String data) {
        this.data = data;
    }
    public void setMid(Long mid) {
        this.mid = mid;
    }
    public Long getMid() {
        return mid;
    }
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
    public Date getStartTime() {
        return startTime;
    }
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
    public Date getEndTime() {
        return endTime;
    }
    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }
    public Integer getTotalCount() {
        return totalCount;
    }
    public void setUsedCount(Integer usedCount) {
        this.usedCount = usedCount;
    }
    public Integer getUsedCount() {
        return usedCount;
    }
    public void setStatus(Integer status) {
        this.status = status;
    }
    public Integer getStatus() {
        return status;
    }
    public void setPublishTime(Date publishTime) {
        this.publishTime = publishTime;
    }
    public Date getPublishTime() {
        return publishTime;
    }
    public void setDispCount(Integer dispCount) {
        this.dispCount = dispCount;
    }
    public Integer getDispCount() {
        return dispCount;
    }
    public void setFee(Long fee) {
        this.fee = fee;
    }
    public Long getFee() {
        return fee;
    }
    public void setCondition(Long condition) {
        this.condition = condition;
    }
    /**
     * The conditional mixes int 0 with Long, so the Long is unboxed and the result reboxed: a null
     * field returns 0L, and a set value such as 5000L comes back as an equal Long.
     */
    public Long getCondition() {
        return condition == null ? 0 : condition;
    }
    public void setUserLimit(Integer userLimit) {
        this.userLimit = userLimit;
    }
    public Integer getUserLimit() {
        return userLimit;
    }
    public void setSecret(String secret) {
        this.secret = secret;
    }
    public String getSecret() {
        return secret;
    }
    public void setFreeDelivery(Integer freeDelivery) {
        this.freeDelivery = freeDelivery;
    }
    public Integer getFreeDelivery() {
        return freeDelivery;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getTitle() {
        return title;
    }
    public void setDes(String des) {
        this.des = des;
    }
    public String getDes() {
        return des;
    }
    public void setUseTitle(String useTitle) {
        this.useTitle = useTitle;
    }
    public String getUseTitle() {
        return useTitle;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public Integer getBelong() {
        return belong;
    }
    public void setBelong(Integer belong) {
        this.belong = belong;
    }
    public String getCouponUsagePrefix() {
        return couponUsagePrefix;
    }
    public void setCouponUsagePrefix(String couponUsagePrefix) {
        this.couponUsagePrefix = couponUsagePrefix;
    }
    public String getCouponUsage() {
        return couponUsage;
    }
    public void setCouponUsage(String couponUsage) {
        this.couponUsage = couponUsage;
    }

    private Long sid;

    public Long getSid() {
        return sid;
    }
}
