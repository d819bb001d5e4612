/*
 * Carries the audience targeting for one event id: a baby age range in months, a pregnancy range
 * in weeks, genders, device type, relative, and an area selection held both as a string and as an
 * id list. Every field is null until its setter runs and nothing validates the ranges, so a start
 * value above its end value is stored as is.
 */
package com.bravero.webser.event.opt;

import java.io.Serializable;
import java.util.List;

public class EventTopicTargetInfo implements Serializable {

    private Long tid;

    private Integer babyEndMonth;

    private String babyGender;

    private Integer babyStartMonth;

    private Integer deviceType;

    private Integer pregEndWeek;

    private Integer pregStartWeek;

    private Integer relative;

    private String relativeGender;

    /**
     * The string and the list are separate fields; setting one never fills or updates the other,
     * so code that reads both must keep them in step itself.
     */
    private String areaListJson;

    private List<Long> areaIdList;

    public Long getTid() {
        return tid;
    }

    public void setTid(Long tid) {
        this.tid = tid;
    }

    public Integer getBabyEndMonth() {
        return babyEndMonth;
    }

    public void setBabyEndMonth(Integer babyEndMonth) {
        this.babyEndMonth = babyEndMonth;
    }

    public String getBabyGender() {
        return babyGender;
    }

    public void setBabyGender(String babyGender) {
        this.babyGender = babyGender;
    }

    public Integer getBabyStartMonth() {
        return babyStartMonth;
    }

    public void setBabyStartMonth(Integer babyStartMonth) {
        this.babyStartMonth = babyStartMonth;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getRelative() {
        return relative;
    }

    public void setRelative(Integer relative) {
        this.relative = relative;
    }

    public String getRelativeGender() {
        return relativeGender;
    }

    public void setRelativeGender(String relativeGender) {
        this.relativeGender = relativeGender;
    }

    public String getAreaListJson() {
        return areaListJson;
    }

    public void setAreaListJson(String areaListJson) {
        this.areaListJson = areaListJson;
    }

    public List<Long> getAreaIdList() {
        return areaIdList;
    }

    /**
     * Stores the caller's list object itself rather than a copy, and the getter returns that same
     * object, so later changes to the list show through here.
     */
    public void setAreaIdList(List<Long> areaIdList) {
        this.areaIdList = areaIdList;
    }

    public Integer getPregEndWeek() {
        return pregEndWeek;
    }

    public void setPregEndWeek(Integer pregEndWeek) {
        this.pregEndWeek = pregEndWeek;
    }

    public Integer getPregStartWeek() {
        return pregStartWeek;
    }

    public void setPregStartWeek(Integer pregStartWeek) {
        this.pregStartWeek = pregStartWeek;
    }
}
