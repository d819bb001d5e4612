/*
 * Groups Activity objects under one Integer date, with a count, photo and video totals, a cid and
 * an update time. Every field has a getter and setter.
 */
package com.dw.btime.dto.litclass;

import com.bravero.webser.litclass.api.Activity;
import java.util.Date;
import java.util.List;
import java.io.Serializable;

public class ActivityStatis implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Unlike updateTime, date is kept as an Integer rather than a Date, so its encoding is
     * whatever the setter's caller passes in.
     */
    private Integer date;

    public Integer getDate() {
        return date;
    }

    public void setDate(Integer date) {
        this.date = date;
    }

    /**
     * count is stored independently of actList; setActList does not update it, so the two can
     * disagree unless both are set together.
     */
    private Integer count;

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    private List<Activity> actList;

    public List<Activity> getActList() {
        return actList;
    }

    /**
     * Keeps the caller's list reference without copying, so both sides see later edits.
     */
    public void setActList(List<Activity> actList) {
        this.actList = actList;
    }

    private Integer photoNum;

    public Integer getPhotoNum() {
        return photoNum;
    }

    public void setPhotoNum(Integer photoNum) {
        this.photoNum = photoNum;
    }

    private Integer videoNum;

    public Integer getVideoNum() {
        return videoNum;
    }

    public void setVideoNum(Integer videoNum) {
        this.videoNum = videoNum;
    }

    private Long cid;

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    private Date updateTime;

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
