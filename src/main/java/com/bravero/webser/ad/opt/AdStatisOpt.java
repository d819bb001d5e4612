/*
 * Serializable set of view and click figures for one aid, with bizDay, bizHour and statisTime. It
 * mirrors most of AdStatis but holds click-to-rate values as String instead of Float. It has no
 * pid field and no unique view counts. Each accessor only reads or writes one field, so nothing
 * here turns a Float rate into text.
 */
package com.bravero.webser.ad.opt;

import java.io.Serializable;
import java.util.Date;

public class AdStatisOpt implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long aid;

    private Integer clickNum;

    /**
     * Text, not a number: whatever string is set comes back unchanged, so formatting such as
     * decimal places is decided by the caller.
     */
    private String clickToRate;

    /**
     * The setter keeps the caller's mutable Date instance rather than a copy, so later changes to
     * it show here.
     */
    private Date statisTime;

    private Integer uniqueClickNum;

    private Integer viewNum;

    /**
     * iosViewNum and androidViewNum are set apart from viewNum; nothing here checks that they add
     * up to it.
     */
    private Integer iosViewNum;

    private Integer androidViewNum;

    private Integer iosClickNum;

    private Integer androidClickNum;

    private String bizDay;

    private String bizHour;

    private Integer iosUniqueClickNum;

    private Integer androidUniqueClickNum;

    /**
     * Same String form as clickToRate; a null here stays null, with no fallback to the overall
     * rate.
     */
    private String iosClickToRate;

    private String androidClickToRate;

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public Integer getClickNum() {
        return clickNum;
    }

    public void setClickNum(Integer clickNum) {
        this.clickNum = clickNum;
    }

    public String getClickToRate() {
        return clickToRate;
    }

    public void setClickToRate(String clickToRate) {
        this.clickToRate = clickToRate;
    }

    public Integer getUniqueClickNum() {
        return uniqueClickNum;
    }

    public void setUniqueClickNum(Integer uniqueClickNum) {
        this.uniqueClickNum = uniqueClickNum;
    }

    public Date getStatisTime() { return statisTime; }

    public void setStatisTime(Date statisTime) { this.statisTime = statisTime; }

    public Integer getViewNum() { return viewNum; }

    public void setViewNum(Integer viewNum) { this.viewNum = viewNum; }

    public String getBizDay() { return bizDay; }

    public void setBizDay(String bizDay) { this.bizDay = bizDay; }

    public String getBizHour() { return bizHour; }

    public void setBizHour(String bizHour) { this.bizHour = bizHour; }

    public Integer getIosViewNum() { return iosViewNum; }

    public void setIosViewNum(Integer iosViewNum) { this.iosViewNum = iosViewNum; }

    public Integer getAndroidViewNum() { return androidViewNum; }

    public void setAndroidViewNum(Integer androidViewNum) { this.androidViewNum = androidViewNum; }

    public Integer getIosClickNum() { return iosClickNum; }

    public void setIosClickNum(Integer iosClickNum) { this.iosClickNum = iosClickNum; }

    public Integer getAndroidClickNum() { return androidClickNum; }

    public void setAndroidClickNum(Integer androidClickNum) { this.androidClickNum = androidClickNum; }

    public String getIosClickToRate() { return iosClickToRate; }

    public void setIosClickToRate(String iosClickToRate) { this.iosClickToRate = iosClickToRate; }

    public String getAndroidClickToRate() { return androidClickToRate; }

    public void setAndroidClickToRate(String androidClickToRate) { this.androidClickToRate = androidClickToRate; }

    public Integer getIosUniqueClickNum() { return iosUniqueClickNum; }

    public void setIosUniqueClickNum(Integer iosUniqueClickNum) { this.iosUniqueClickNum = iosUniqueClickNum; }

    public Integer getAndroidUniqueClickNum() { return androidUniqueClickNum; }

    public void setAndroidUniqueClickNum(Integer androidUniqueClickNum) { this.androidUniqueClickNum = androidUniqueClickNum; }
}
