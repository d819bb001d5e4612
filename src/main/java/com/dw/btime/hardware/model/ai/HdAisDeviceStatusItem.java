/*
 * Holds a device's playback and connection status for display, filled by update from an
 * AISDeviceStatusRespData. Null numbers in the data fall back to fixed values, and a null online
 * flag falls back to false. The bedtime story fields change only through their setters.
 */
package com.dw.btime.hardware.model.ai;

import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.view.BaseItem;

public class HdAisDeviceStatusItem extends BaseItem {
    private int playMode;
    private int aId;
    private int status;
    /**
     * progress is kept as a long here, whereas HdAisStatusItem narrows the same value to an int.
     */
    private long progress;
    private int battery;
    private boolean onLine;
    private int playstatus;
    private String title;
    private String secret;
    private boolean bedtimeStoryEn;
    private int bedtimeStoryTime;
    private boolean bedtimeStorySwitch;

    /**
     * Builds the item with view type 0.
     */
    public HdAisDeviceStatusItem(AISDeviceStatusRespData data) {
        this(0, data);
    }

    public HdAisDeviceStatusItem(int viewType, AISDeviceStatusRespData data) {
        super(viewType);
        update(data);
    }

    public void update(AISDeviceStatusRespData data) {
        // Null data sets playMode to -1 and onLine to false, then returns; all other fields keep
        // their current values.
        if (data == null) {
            playMode = -1;
            onLine = false;
            return;
        }
        // Missing values fall back as follows: playMode to 8, aId to -1, playstatus to 3, and
        // status, progress and battery to 0. The checks run before unboxing, so a null never
        // throws here.
        playMode = data.getPlayMode() == null ? 8 : data.getPlayMode();
        aId = data.getaId() == null ? -1 : data.getaId();
        status = data.getStatus() == null ? 0 : data.getStatus();
        progress = data.getProgress() == null ? 0 : data.getProgress();
        battery = data.getBattery() == null ? 0 : data.getBattery();
        // A null online flag counts as offline.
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

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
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
