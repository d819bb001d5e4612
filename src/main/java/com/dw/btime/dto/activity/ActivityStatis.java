/*
 * Holds one group of activity counts: an integer date, a count, photo and video numbers, a bid,
 * and the activities themselves in actList. Only photoNum and videoNum have setters, so the other
 * fields can only be read from outside.
 */
package com.dw.btime.dto.activity;

import java.util.Date;
import java.util.List;
import java.io.Serializable;

public class ActivityStatis implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * date is an Integer, not a Date, so GsonUtil's Date adapter does not apply to it.
     */
    private Integer date;

    public Integer getDate() {
        return date;
    }

    private Integer count;

    public Integer getCount() {
        return count;
    }

    private Date updateTime;

    public Date getUpdateTime() {
        return updateTime;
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

    private Long bid;

    public Long getBid() {
        return bid;
    }

    private List<Activity> actList;

    public List<Activity> getActList() {
        return actList;
    }
}
