/*
 * Serializable set of targeting values tied to one order through adOrderId: baby month and gender
 * bounds, pregnancy week bounds, device type, relative settings and areas. Each accessor reads or
 * writes one field with no checks. Nothing here keeps start values below end values or fills unset
 * fields.
 */
package com.bravero.webser.ad.opt;

import java.io.Serializable;
import java.util.List;

public class AdOrderTargetInfo implements Serializable {
    /**
     * Paired with babyStartMonth; the two bounds are set separately, and either may be null.
     */
    private Integer babyEndMonth;

    private String babyGender;

    private Integer babyStartMonth;

    private Integer deviceType;

    private Integer relative;

    private String relativeGender;

    /**
     * Paired with pregStartWeek; like the month bounds, neither is checked against the other.
     */
    private Integer pregEndWeek;

    private Integer pregStartWeek;

    /**
     * Areas are held twice, as JSON text here and as an id list below. The two are set separately,
     * and nothing here keeps them in step.
     */
    private String areaListJson;

    private List<Long> areaIdList;

    private Long adOrderId;

    public Integer getBabyEndMonth() { return babyEndMonth; }

    public void setBabyEndMonth(Integer babyEndMonth) { this.babyEndMonth = babyEndMonth; }

    public String getBabyGender() { return babyGender; }

    public void setBabyGender(String babyGender) { this.babyGender = babyGender; }

    public Integer getBabyStartMonth() { return babyStartMonth; }

    public void setBabyStartMonth(Integer babyStartMonth) { this.babyStartMonth = babyStartMonth; }

    public Integer getDeviceType() { return deviceType; }

    public void setDeviceType(Integer deviceType) { this.deviceType = deviceType; }

    public Integer getRelative() { return relative; }

    public void setRelative(Integer relative) { this.relative = relative; }

    public String getRelativeGender() { return relativeGender; }

    public void setRelativeGender(String relativeGender) { this.relativeGender = relativeGender; }

    public String getAreaListJson() { return areaListJson; }

    public void setAreaListJson(String areaListJson) { this.areaListJson = areaListJson; }

    public List<Long> getAreaIdList() { return areaIdList; }

    public void setAreaIdList(List<Long> areaIdList) { this.areaIdList = areaIdList; }

    public Integer getPregEndWeek() { return pregEndWeek; }

    public void setPregEndWeek(Integer pregEndWeek) { this.pregEndWeek = pregEndWeek; }

    public Integer getPregStartWeek() { return pregStartWeek; }

    public void setPregStartWeek(Integer pregStartWeek) { this.pregStartWeek = pregStartWeek; }

    public Long getAdOrderId() { return adOrderId; }

    public void setAdOrderId(Long adOrderId) { this.adOrderId = adOrderId; }
}
