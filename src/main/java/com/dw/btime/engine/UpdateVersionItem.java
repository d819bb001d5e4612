/*
 * Carries the details of an available app update: whether one exists, where to download it, its
 * version data, dialog texts and display flags, plus whether its prompt has already been shown.
 * Every field is private and is read and written only through its plain getter and setter, with no
 * validation or links between fields. An instance therefore starts as false, 0 and null until
 * someone sets it.
 */
package com.dw.btime.engine;

public class UpdateVersionItem {
    /**
     * Nothing forces downloadUrl or version to be set when this is true; callers must fill them
     * together.
     */
    private boolean hasNewVersion;
    private String downloadUrl;
    private long updateTime;
    private int lastVersionCode;
    private String version;
    private String des;
    private String encryptionCode;
    private String upgradeTitle;
    private String updateButtonText;
    /**
     * forceShowDialog and canCancel are independent flags, and this class does not check whether a
     * given combination makes sense.
     */
    private boolean forceShowDialog;
    private boolean canCancel;
    private String logTrackInfo;
    //是:表示更新提示信息已经弹出，否:表示未弹出
    private boolean shown;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getLastVersionCode() {
        return lastVersionCode;
    }

    public void setLastVersionCode(int lastVersionCode) {
        this.lastVersionCode = lastVersionCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getEncryptionCode() {
        return encryptionCode;
    }

    public void setEncryptionCode(String encryptionCode) {
        this.encryptionCode = encryptionCode;
    }

    public String getUpgradeTitle() {
        return upgradeTitle;
    }

    public void setUpgradeTitle(String upgradeTitle) {
        this.upgradeTitle = upgradeTitle;
    }

    public String getUpdateButtonText() {
        return updateButtonText;
    }

    public void setUpdateButtonText(String updateButtonText) {
        this.updateButtonText = updateButtonText;
    }

    public boolean isForceShowDialog() {
        return forceShowDialog;
    }

    public void setForceShowDialog(boolean forceShowDialog) {
        this.forceShowDialog = forceShowDialog;
    }

    public boolean isCanCancel() {
        return canCancel;
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }
}
