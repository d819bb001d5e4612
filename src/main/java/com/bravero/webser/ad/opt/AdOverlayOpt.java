/*
 * Serializable settings for one overlay entry: a mode, count and timing limits, and a list of
 * AdOverlayImgOpt images. Each accessor reads or writes one field with no checks or conversion.
 * Every numeric field is a boxed Integer that stays null until set.
 */
package com.bravero.webser.ad.opt;

import java.io.Serializable;
import java.util.List;

public class AdOverlayOpt implements Serializable {

    private Long aid;

    /**
     * Assigning a null value from here to an int throws NullPointerException; the same holds for
     * each Integer field below.
     */
    private Integer mode;

    private Integer maxCount;

    private Integer showDuration;

    private Integer showInterval;

    private Integer skipCount;

    private Integer enterCount;

    /**
     * The setter stores the caller's list reference itself, so later changes to that list show
     * through getImgList.
     */
    private List<AdOverlayImgOpt> imgList;

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }

    public Integer getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(Integer maxCount) {
        this.maxCount = maxCount;
    }

    public Integer getShowDuration() {
        return showDuration;
    }

    public void setShowDuration(Integer showDuration) {
        this.showDuration = showDuration;
    }

    public Integer getShowInterval() {
        return showInterval;
    }

    public void setShowInterval(Integer showInterval) {
        this.showInterval = showInterval;
    }

    public Integer getSkipCount() {
        return skipCount;
    }

    public void setSkipCount(Integer skipCount) {
        this.skipCount = skipCount;
    }

    public Integer getEnterCount() {
        return enterCount;
    }

    public void setEnterCount(Integer enterCount) {
        this.enterCount = enterCount;
    }

    public List<AdOverlayImgOpt> getImgList() {
        return imgList;
    }

    public void setImgList(List<AdOverlayImgOpt> imgList) {
        this.imgList = imgList;
    }
}
