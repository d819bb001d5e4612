/*
 * Device settings for the story device: volume, light and night-light limits, light enable, child
 * lock, pose detection, the brightness and off-delay after coaxing to sleep, and the bedtime story
 * switch, duration and time-window flag. Every field is a boxed type, so each setting can be null,
 * which is distinct from false or 0. isEmpty tells whether any setting is present at all.
 */
package com.dw.btime.dto.hardware.im;

public class AISConfigPushRespData {
    /**
     * 最大音量
     */
    private Integer maxVoice;
    /**
     * 最大亮度
     */
    private Integer maxLight;
    /**
     * 是否启用灯光
     */
    private Boolean lightEnable;
    /**
     * 是否开启儿童锁，false关闭
     */
    private Boolean childLock;
    /**
     * 哄睡后的亮度
     */
    private Integer coaxSleepLight;
    /**
     * 哄睡后多少分钟关闭
     */
    private Integer coaxSleepTime;

    /**
     * 夜灯最大亮度
     */
    private Integer maxNightLight;

    /**
     * 是否开启姿势识别,false 是不开启
     */
    private Boolean poseEn;

    /**
     * 睡前故事开关
     */
    private Boolean bedtimeStorySwitch;
    /**
     * 睡前故事播放时长
     */
    private Integer bedtimeStoryTime;
    /**
     * 是否在时间范围内可以播放睡前故事
     */
    private Boolean bedtimeStoryEn;
    /**
     * The accessors below pass values through unchanged. No range check is done, so a limit such
     * as maxVoice accepts any Integer, including negatives.
     */
    public Integer getMaxVoice() {
        return maxVoice;
    }

    public void setMaxVoice(Integer maxVoice) {
        this.maxVoice = maxVoice;
    }

    public Integer getMaxLight() {
        return maxLight;
    }

    public void setMaxLight(Integer maxLight) {
        this.maxLight = maxLight;
    }

    public Boolean getLightEnable() {
        return lightEnable;
    }

    public void setLightEnable(Boolean lightEnable) {
        this.lightEnable = lightEnable;
    }

    public Boolean getChildLock() {
        return childLock;
    }

    public void setChildLock(Boolean childLock) {
        this.childLock = childLock;
    }

    public Integer getCoaxSleepLight() {
        return coaxSleepLight;
    }

    public void setCoaxSleepLight(Integer coaxSleepLight) {
        this.coaxSleepLight = coaxSleepLight;
    }

    public Integer getCoaxSleepTime() {
        return coaxSleepTime;
    }

    public void setCoaxSleepTime(Integer coaxSleepTime) {
        this.coaxSleepTime = coaxSleepTime;
    }

    public Integer getMaxNightLight() {
        return maxNightLight;
    }

    public void setMaxNightLight(Integer maxNightLight) {
        this.maxNightLight = maxNightLight;
    }

    public Boolean getPoseEn() {
        return poseEn;
    }

    public void setPoseEn(Boolean poseEn) {
        this.poseEn = poseEn;
    }

    public Boolean getBedtimeStorySwitch() {
        return bedtimeStorySwitch;
    }

    public void setBedtimeStorySwitch(Boolean bedtimeStorySwitch) {
        this.bedtimeStorySwitch = bedtimeStorySwitch;
    }

    public Integer getBedtimeStoryTime() {
        return bedtimeStoryTime;
    }

    public void setBedtimeStoryTime(Integer bedtimeStoryTime) {
        this.bedtimeStoryTime = bedtimeStoryTime;
    }

    public Boolean getBedtimeStoryEn() {
        return bedtimeStoryEn;
    }

    public void setBedtimeStoryEn(Boolean bedtimeStoryEn) {
        this.bedtimeStoryEn = bedtimeStoryEn;
    }

    /**
     * Returns true only when all eleven settings are null, so a caller can tell a message with no
     * settings from one that sets some. Any single value, even false or 0, makes it return false:
     * after setChildLock(false) alone, isEmpty() returns false.
     */
    public boolean isEmpty(){
        // The condition lists every field of the class. Any setting added to the class must also
        // be added here, or isEmpty will ignore it.
        if (maxVoice == null
                && maxLight == null && maxNightLight == null
                && lightEnable == null
                && childLock == null
                && coaxSleepLight == null
                && coaxSleepTime == null
                && poseEn == null
                && bedtimeStoryEn == null
                && bedtimeStoryTime == null
                && bedtimeStorySwitch == null) {
            return true;
        } else {
            return false;
        }
    }
}
