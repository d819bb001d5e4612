/*
 * Serializable record of view and click counts for one aid and pid at one statisTime, with bizDay
 * and bizHour text, totals, unique counts and per-platform counts for iOS and Android.
 * Click-to-rate values are Float here, while AdStatisOpt holds its rates as String. Each accessor
 * only reads or writes one field. Nothing here derives a rate or total from the counts, so every
 * value must be set explicitly.
 */
package com.bravero.webser.ad.opt;

import java.io.Serializable;
import java.util.Date;

public class AdStatis implements Serializable {
    /**
     * Fixed at 1L so serialized forms stay readable after recompiling; changing it makes older
     * streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private Long aid;

    private Long pid;

    private Integer clickNum;

    /**
     * Stored, not computed: nothing here relates it to clickNum or viewNum. For example, setting
     * clickNum 5 and viewNum 200 still leaves this null until setClickToRate is called.
     */
    private Float clickToRate;

    /**
     * A java.util.Date is mutable, and the setter keeps the caller's instance. Changing that Date
     * afterwards changes this record's statisTime too.
     */
    private Date statisTime;

    private Integer uniqueClickNum;

    private Integer uniqueViewNum;

    /**
     * Held as text, so no day format is checked here.
     */
    private String bizDay;

    private String bizHour;

    private Integer viewNum;

    /**
     * Per-platform counts are separate fields; nothing here requires iosViewNum plus
     * androidViewNum to equal viewNum.
     */
    private Integer iosViewNum;

    private Integer androidViewNum;

    private Integer iosUniqueViewNum;

    private Integer androidUniqueViewNum;

    private Integer iosClickNum;

    private Integer androidClickNum;

    private Integer iosUniqueClickNum;

    private Integer androidUniqueClickNum;

    private Float iosClickToRate;

    private Float androidClickToRate;

    public Long getAid() { return aid; }

    public void setAid(Long aid) { this.aid = aid; }

    public Long getPid() { return pid; }

    public void setPid(Long pid) { this.pid = pid; }

    public Integer getClickNum() { return clickNum; }

    public void setClickNum(Integer clickNum) { this.clickNum = clickNum; }

    public Float getClickToRate() { return clickToRate; }

    public void setClickToRate(Float clickToRate) { this.clickToRate = clickToRate; }

    public Date getStatisTime() { return statisTime; }

    public void setStatisTime(Date statisTime) { this.statisTime = statisTime; }

    public Integer getUniqueClickNum() { return uniqueClickNum; }

    public void setUniqueClickNum(Integer uniqueClickNum) { this.uniqueClickNum = uniqueClickNum; }

    public Integer getUniqueViewNum() { return uniqueViewNum; }

    public void setUniqueViewNum(Integer uniqueViewNum) { this.uniqueViewNum = uniqueViewNum; }

    public String getBizDay() { return bizDay; }

    public void setBizDay(String bizDay) { this.bizDay = bizDay; }

    public String getBizHour() { return bizHour; }

    public void setBizHour(String bizHour) { this.bizHour = bizHour; }

    public Integer getViewNum() { return viewNum; }

    public void setViewNum(Integer viewNum) { this.viewNum = viewNum; }

    public Integer getIosViewNum() { return iosViewNum; }

    public void setIosViewNum(Integer iosViewNum) { this.iosViewNum = iosViewNum; }

    public Integer getAndroidViewNum() { return androidViewNum; }

    public void setAndroidViewNum(Integer androidViewNum) { this.androidViewNum = androidViewNum; }

    public Integer getIosUniqueViewNum() { return iosUniqueViewNum; }

    public void setIosUniqueViewNum(Integer iosUniqueViewNum) { this.iosUniqueViewNum = iosUniqueViewNum; }

    public Integer getAndroidUniqueViewNum() { return androidUniqueViewNum; }

    public void setAndroidUniqueViewNum(Integer androidUniqueViewNum) { this.androidUniqueViewNum = androidUniqueViewNum; }

    public Integer getIosClickNum() { return iosClickNum; }

    public void setIosClickNum(Integer iosClickNum) { this.iosClickNum = iosClickNum; }

    public Integer getAndroidClickNum() { return androidClickNum; }

    public void setAndroidClickNum(Integer androidClickNum) { this.androidClickNum = androidClickNum; }

    public Integer getIosUniqueClickNum() { return iosUniqueClickNum; }

    public void setIosUniqueClickNum(Integer iosUniqueClickNum) { this.iosUniqueClickNum = iosUniqueClickNum; }

    public Integer getAndroidUniqueClickNum() { return androidUniqueClickNum; }

    public void setAndroidUniqueClickNum(Integer androidUniqueClickNum) { this.androidUniqueClickNum = androidUniqueClickNum; }

    public Float getIosClickToRate() { return iosClickToRate; }

    public void setIosClickToRate(Float iosClickToRate) { this.iosClickToRate = iosClickToRate; }

    public Float getAndroidClickToRate() { return androidClickToRate; }

    public void setAndroidClickToRate(Float androidClickToRate) { this.androidClickToRate = androidClickToRate; }
}
