/*
 * Combines device settings and playback status in one item, filled by update from an
 * AISStatusData. It carries the setting fields of HdAisConfigItem without the bedtime story ones,
 * and the status fields of HdAisDeviceStatusItem with progress held as an int. Null values in the
 * data become fixed fallbacks, so the getters return plain primitives.
 */
package com.dw.btime.hardware.model.ai;

import com.dw.btime.dto.hardware.im.AISStatusData;
import com.dw.btime.view.BaseItem;

/**
 * 设备信息
 */

public class HdAisStatusItem extends BaseItem {
    public static final int S_DEFAULT_MAX_VOICE = 100;
    public static final int S_DEFAULT_MAX_LIGHT = 100;
    /**
     * The default here is 15, unlike the 30 in HdAisConfigItem, so a status item without data
     * reports a different sleep time than a config item without data.
     */
    public static final int S_DEFAULT_MAX_COAX_SLEEP_TIME = 15;
    public static final int S_DEFAULT_MAX_COAX_SLEEP_LIGHT = 100;

    public static final int S_DEFAULT_COAX_SLEEP_TIME_10 = 10;
    public static final int S_DEFAULT_COAX_SLEEP_TIME_15 = 15;
    public static final int S_DEFAULT_COAX_SLEEP_TIME_20 = 20;
    public static final int S_DEFAULT_COAX_SLEEP_TIME_30 = 30;
    public static final int S_DEFAULT_COAX_SLEEP_TIME_60 = 60;

    /**
     * Setting fields, filled from the same data getters and with the same fallbacks as
     * HdAisConfigItem.
     */
    private int maxVoice;
    private int maxLight;
    private int maxNightLight;
    private boolean lightEnable;
    private boolean childLock;
    private int coaxSleepLight;
    private int coaxSleepTime;
    private boolean poseEn;

    /**
     * Status fields, filled from the same data getters and with the same fallbacks as
     * HdAisDeviceStatusItem.
     */
    private int playMode;
    private int aId;
    private int status;
    private int progress;
    private int battery;
    private boolean onLine;
    private int playstatus;
    private String title;
    private String secret;

    /**
     * Builds the item with view type 0.
     */
    public HdAisStatusItem(AISStatusData aisStatusData) {
        this(0, aisStatusData);
    }

    public HdAisStatusItem(int viewType, AISStatusData data) {
        super(viewType);
        update(data);
    }

    public void update(AISStatusData data) {
        // Null data resets the setting limits and the light and child lock flags, sets playMode to
        // -1 and onLine to false, and returns. aId, status, progress, battery, playstatus, title
        // and secret keep their current values.
        if (data == null) {
            maxVoice = S_DEFAULT_MAX_VOICE;
            maxLight = S_DEFAULT_MAX_LIGHT;
            lightEnable = false;
            childLock = false;
            maxNightLight = S_DEFAULT_MAX_LIGHT;
            coaxSleepLight = S_DEFAULT_MAX_COAX_SLEEP_LIGHT;
            coaxSleepTime = S_DEFAULT_MAX_COAX_SLEEP_TIME;
            playMode = -1;
            onLine = false;
            return;
        }
        // Each boxed value is checked for null before unboxing, so a missing key yields its
        // fallback instead of a NullPointerException.
        maxVoice = data.getMaxVoice() == null ? S_DEFAULT_MAX_VOICE : data.getMaxVoice();
        maxLight = data.getMaxLight() == null ? S_DEFAULT_MAX_LIGHT : data.getMaxLight();
        maxNightLight = data.getMaxNightLight() == null ? S_DEFAULT_MAX_LIGHT : data.getMaxNightLight();
        lightEnable = data.getLightEnable() == null ? false : data.getLightEnable();
        childLock = data.getChildLock() == null ? false : data.getChildLock();
        coaxSleepLight = data.getCoaxSleepLight() == null ? S_DEFAULT_MAX_COAX_SLEEP_LIGHT : data.getCoaxSleepLight();
        coaxSleepTime = data.getCoaxSleepTime() == null ? S_DEFAULT_MAX_COAX_SLEEP_TIME : data.getCoaxSleepTime();
        poseEn = data.getPoseEn() == null ? false : data.getPoseEn();
        // The status fallbacks match HdAisDeviceStatusItem: playMode 8, aId -1, playstatus 3, and
        // 0 for status, progress and battery.
        playMode = data.getPlayMode() == null ? 8 : data.getPlayMode();
        aId = data.getaId() == null ? -1 : data.getaId();
        status = data.getStatus() == null ? 0 : data.getStatus();
        // The boxed progress is narrowed with intValue to fit the int field.
        progress = data.getProgress() == null ? 0 : data.getProgress().intValue();
        battery = data.getBattery() == null ? 0 : data.getBattery();
        onLine = data.getOnLine() == null ? false : data.getOnLine();
        playstatus = data.getPlaystatus() == null ? 3 : data.getPlaystatus();
        title = data.getTitle();
        secret = data.getSercet();
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getaId() {
        return aId;
    }

    public void setaId(int aId) {
        this.aId = aId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }

    public boolean isOnLine() {
        return onLine;
    }

    public int getPlaystatus() {
        return playstatus;
    }

    public void setPlaystatus(int playstatus) {
        this.playstatus = playstatus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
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
}
