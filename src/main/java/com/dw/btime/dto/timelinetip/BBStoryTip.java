/*
 * Holds one story tip. tipId and bid have getters and setters, while displayPriority,
 * templateVersion, endTime, storyType and thumb can only be set. Values are stored as given
 * without checks, and endTime keeps the caller's mutable Date object.
 */
package com.dw.btime.dto.timelinetip;

import java.util.Date;
import java.io.Serializable;

public class BBStoryTip implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long tipId;

    public Long getTipId() {
        return tipId;
    }

    public void setTipId(Long tipId) {
        this.tipId = tipId;
    }

    private Integer displayPriority;

    public void setDisplayPriority(Integer displayPriority) {
        this.displayPriority = displayPriority;
    }

    private Long bid;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    private Integer templateVersion;

    public void setTemplateVersion(Integer templateVersion) {
        this.templateVersion = templateVersion;
    }

    private Date endTime;

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    private Integer storyType;

    public void setStoryType(Integer storyType) {
        this.storyType = storyType;
    }

    private String thumb;

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
