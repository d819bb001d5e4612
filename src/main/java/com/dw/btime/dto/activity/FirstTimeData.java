/*
 * Serializable record with a name and a description, a Long FTid, a record time, color strings,
 * two icon data strings and log track info. Fields are boxed or references, so each may be null
 * until set.
 */
package com.dw.btime.dto.activity;

import java.util.Date;
import java.io.Serializable;

public class FirstTimeData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String des;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    private Long FTid;

    public Long getFTid() {
        return FTid;
    }

    public void setFTid(Long FTid) {
        this.FTid = FTid;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only a setter exists here and no getter, so the value cannot be read back through this
     * class.
     */
    private Date recordTime;

    public void setRecordTime(Date recordTime) {
        this.recordTime = recordTime;
    }

    /**
     * Colors are kept as raw strings; no parsing or format check happens in this class.
     */
    private String normalColor;

    public String getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(String normalColor) {
        this.normalColor = normalColor;
    }

    private String smallIconData;

    public String getSmallIconData() {
        return smallIconData;
    }

    public void setSmallIconData(String smallIconData) {
        this.smallIconData = smallIconData;
    }

    private String bigIconData;

    public String getBigIconData() {
        return bigIconData;
    }

    public void setBigIconData(String bigIconData) {
        this.bigIconData = bigIconData;
    }

    /**
     * Only a getter exists here and no setter, and focusColor below has the same shape.
     */
    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String focusColor;

    public String getFocusColor() {
        return focusColor;
    }
}
