/*
 * Read-only status snapshot. It holds maximum voice, light and night-light levels; lightEnable and
 * childLock switches; coaxSleep light and time; poseEn; play mode, status and progress codes;
 * battery; an onLine flag; playstatus; a title; a sercet string; and an aId. All values are boxed,
 * so any may be null when not reported.
 */
package com.dw.btime.dto.hardware.im;

import java.io.Serializable;

public class AISStatusData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer maxVoice;

    public Integer getMaxVoice() {
        return maxVoice;
    }

    private Integer maxLight;

    public Integer getMaxLight() {
        return maxLight;
    }

    private Integer maxNightLight;

    public Integer getMaxNightLight() {
        return maxNightLight;
    }

    /**
     * The Boolean fields lightEnable, childLock, poseEn and onLine can be null. Check for null
     * before using them as conditions, because unboxing null throws NullPointerException.
     */
    private Boolean lightEnable;

    public Boolean getLightEnable() {
        return lightEnable;
    }

    private Boolean childLock;

    public Boolean getChildLock() {
        return childLock;
    }

    private Integer coaxSleepLight;

    public Integer getCoaxSleepLight() {
        return coaxSleepLight;
    }

    private Integer coaxSleepTime;

    public Integer getCoaxSleepTime() {
        return coaxSleepTime;
    }

    private Boolean poseEn;

    public Boolean getPoseEn() {
        return poseEn;
    }

    private Integer playMode;

    public Integer getPlayMode() {
        return playMode;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private Integer progress;

    public Integer getProgress() {
        return progress;
    }

    private Integer battery;

    public Integer getBattery() {
        return battery;
    }

    private Boolean onLine;

    public Boolean getOnLine() {
        return onLine;
    }

    /**
     * playstatus is a separate field from status, and both are nullable Integer codes.
     */
    private Integer playstatus;

    public Integer getPlaystatus() {
        return playstatus;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String sercet;

    public String getSercet() {
        return sercet;
    }

    private Integer aId;

    public Integer getaId() {
        return aId;
    }
}
