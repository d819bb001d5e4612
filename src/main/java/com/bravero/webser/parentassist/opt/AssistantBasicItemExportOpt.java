/*
 * Flat holder for one exported row: an Integer bid plus text fields for a day, a title, a
 * timeline, key-point content and description, a related topic and several counters. Every field
 * is read and written through a plain getter and setter pair that neither checks nor converts its
 * value, so whatever a setter receives is exactly what the getter returns. The class implements
 * Serializable, and every field is a String or an Integer, so Java serialization can write any
 * instance.
 */
package com.bravero.webser.parentassist.opt;

import java.io.Serializable;

public class AssistantBasicItemExportOpt implements Serializable {
    /**
     * Only non-text field; as a wrapper type it stays null until setBid is called.
     */
    private Integer bid;
    private String bizDay;
    private String title;
    private String timeline;
    private String keyPointContent;
    private String keyPointDes;
    private String association;//关联话题
    /**
     * Counters and rate are kept as text, so no arithmetic happens here and clickRate is never
     * recomputed from clickNum and pushNum when either of them changes.
     */
    private String clickNum;//点击总数
    private String pushNum;//推送总数
    private String clickRate;//点击率
    private String viewNum;//浏览数
    private String clickUser;//点击人数

    public Integer getBid() {
        return bid;
    }

    public void setBid(Integer bid) {
        this.bid = bid;
    }

    public String getBizDay() {
        return bizDay;
    }

    public void setBizDay(String bizDay) {
        this.bizDay = bizDay;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTimeline() {
        return timeline;
    }

    public void setTimeline(String timeline) {
        this.timeline = timeline;
    }

    public String getKeyPointContent() {
        return keyPointContent;
    }

    public void setKeyPointContent(String keyPointContent) {
        this.keyPointContent = keyPointContent;
    }

    public String getKeyPointDes() {
        return keyPointDes;
    }

    public void setKeyPointDes(String keyPointDes) {
        this.keyPointDes = keyPointDes;
    }

    public String getAssociation() {
        return association;
    }

    public void setAssociation(String association) {
        this.association = association;
    }

    public String getClickNum() {
        return clickNum;
    }

    public void setClickNum(String clickNum) {
        this.clickNum = clickNum;
    }

    public String getPushNum() {
        return pushNum;
    }

    public void setPushNum(String pushNum) {
        this.pushNum = pushNum;
    }

    public String getClickRate() {
        return clickRate;
    }

    public void setClickRate(String clickRate) {
        this.clickRate = clickRate;
    }

    public String getViewNum() {
        return viewNum;
    }

    public void setViewNum(String viewNum) {
        this.viewNum = viewNum;
    }

    public String getClickUser() {
        return clickUser;
    }

    public void setClickUser(String clickUser) {
        this.clickUser = clickUser;
    }
}
