/*
 * Holds a device's configuration values for display, copied from an AISConfigPushRespData by
 * update. Each null numeric value becomes a fixed default (100 for the voice and light limits, 30
 * for the coax sleep time), and each null flag becomes false, so getters return plain primitives.
 * Setters let the values be changed locally after loading.
 */
package com.dw.btime.hardware.model.ai;

import com.dw.btime.dto.hardware.im.AISConfigPushRespData;
import com.dw.btime.view.BaseItem;

/**
 * 设备配置
 */

public class HdAisConfigItem extends BaseItem {
    /**
     * These are the fallbacks update uses when the data or a single field is null. The coax sleep
     * time falls back to 30 here, while HdAisStatusItem uses 15 for the same setting.
     */
    public static final int S_DEFAULT_MAX_VOICE = 100;
    public static final int S_DEFAULT_MAX_LIGHT = 100;
    public static final int S_DEFAULT_MAX_COAX_SLEEP_TIME = 30;
    public static final int S_DEFAULT_MAX_COAX_SLEEP_LIGHT = 100;

    /**
     * Named coax sleep time values, each equal to its suffix; update does not read them.
     */
    public static final int S_DEFAULT_COAX_SLEEP_TIME_10 = 10;
    public static final int S_DEFAULT_COAX_SLEEP_TIME_15 = 15;
    public static final int S_DEFAULT_COAX_SLEEP_TIME_20 = 20;
    public static final int S_DEFAULT_COAX_SLEEP_TIME_30 = 30;
    public static final int S_DEFAULT_COAX_SLEEP_TIME_60 = 60;

    private int maxVoice;
    private int maxLight;
    private int maxNightLight;
    private boolean lightEnable;
    private boolean childLock;
    private int coaxSleepLight;
    private int coaxSleepTime;
    private boolean poseEn;
    private boolean bedtimeStoryEn;
    private int bedtimeStoryTime;
    private boolean bedtimeStorySwitch;

    /**
     * Builds the item with view type 0.
     */
    public HdAisConfigItem(AISConfigPushRespData data) {
        this(0, data);
    }

    public HdAisConfigItem(int viewType, AISConfigPushRespData data) {
        super(viewType);
        update(data);
    }

    public void update(AISConfigPushRespData data) {
        // Null data resets the limits to their defaults, turns the light, child lock and bedtime
        // story flags off, and sets bedtimeStoryTime to 0.
        if (data == null) {
            maxVoice = S_DEFAULT_MAX_VOICE;
            maxLight = S_DEFAULT_MAX_LIGHT;
            lightEnable = false;
            childLock = false;
            // The night light limit shares the general light default of 100, as there is no
            // separate night constant.
            maxNightLight = S_DEFAULT_MAX_LIGHT;
            coaxSleepLight = S_DEFAULT_MAX_COAX_SLEEP_LIGHT;
            coaxSleepTime = S_DEFAULT_MAX_COAX_SLEEP_TIME;
            bedtimeStoryEn = false;
            bedtimeStorySwitch = false;
            bedtimeStoryTime = 0;
            return;
        }
        maxVoice = data.getMaxVoice() == null ? S_DEFAULT_MAX_VOICE : data.getMaxVoice();
        maxLight = data.getMaxLight() == null ? S_DEFAULT_MAX_LIGHT : data.getMaxLight();
        maxNightLight = data.getMaxNightLight() == null ? S_DEFAULT_MAX_LIGHT : data.getMaxNightLight();
        // Each Boolean is unboxed only after its null check, so a missing flag yields false
        // instead of throwing NullPointerException during unboxing.
        lightEnable = data.getLightEnable() == null ? false : data.getLightEnable();
        childLock = data.getChildLock() == null ? false : data.getChildLock();
        coaxSleepLight = data.getCoaxSleepLight() == null ? S_DEFAULT_MAX_COAX_SLEEP_LIGHT : data.getCoaxSleepLight();
        coaxSleepTime = data.getCoaxSleepTime() == null ? S_DEFAULT_MAX_COAX_SLEEP_TIME : data.getCoaxSleepTime();
        poseEn = data.getPoseEn() == null ? false : data.getPoseEn();
        bedtimeStoryEn = data.getBedtimeStoryEn() == null ? false : data.getBedtimeStoryEn();
        // A missing bedtime story time becomes 0, the same value the null-data branch uses.
        bedtimeStoryTime = data.getBedtimeStoryTime() == null ? 0 : data.getBedtimeStoryTime();
        bedtimeStorySwitch = data.getBedtimeStorySwitch() == null ? false : data.getBedtimeStorySwitch();
    }

    public int getMaxVoice() {
        return maxVoice;
    }

    public void setMaxVoice(int maxVoice) {
        this.maxVoice = maxVoice;
    }

    public int getMaxLight() {
        return maxLight;
    }

    public void setMaxLight(int maxLight) {
        this.maxLight = maxLight;
    }

    public int getMaxNightLight() {
        return maxNightLight;
    }

    public void setMaxNightLight(int maxNightLight) {
        this.maxNightLight = maxNightLight;
    }

    public boolean isLightEnable() {
        return lightEnable;
    }

    public void setLightEnable(boolean lightEnable) {
        this.lightEnable = lightEnable;
    }

    public boolean isChildLock() {
        return childLock;
    }

    public void setChildLock(boolean childLock) {
        this.childLock = childLock;
    }

    public int getCoaxSleepLight() {
        return coaxSleepLight;
    }

    public void setCoaxSleepLight(int coaxSleepLight) {
        this.coaxSleepLight = coaxSleepLight;
    }

    public int getCoaxSleepTime() {
        return coaxSleepTime;
    }

    public void setCoaxSleepTime(int coaxSleepTime) {
        this.coaxSleepTime = coaxSleepTime;
    }

    public boolean isPoseEn() {
        return poseEn;
    }

    public void setPoseEn(boolean poseEn) {
        this.poseEn = poseEn;
    }

    public boolean isBedtimeStoryEn() {
        return bedtimeStoryEn;
    }

    public void setBedtimeStoryEn(boolean bedtimeStoryEn) {
        this.bedtimeStoryEn = bedtimeStoryEn;
    }

    public int getBedtimeStoryTime() {
        return bedtimeStoryTime;
    }

    public void setBedtimeStoryTime(int bedtimeStoryTime) {
        this.bedtimeStoryTime = bedtimeStoryTime;
    }

    public boolean isBedtimeStorySwitch() {
        return bedtimeStorySwitch;
    }

    public void setBedtimeStorySwitch(boolean bedtimeStorySwitch) {
        this.bedtimeStorySwitch = bedtimeStorySwitch;
    }
}
