/*
 * Status report from the story device, extending AISBaseRespData. It holds the playback state,
 * play mode, aId, progress, battery, online flag, a key string, title, album id and title, and the
 * three bedtime story settings that AISConfigPushRespData also carries. All fields are boxed, so
 * any of them may be null when not set.
 */
package com.dw.btime.dto.hardware.im;

public class AISDeviceStatusRespData extends AISBaseRespData {
    /**
     * 播放状态
     */
    private Integer playstatus;
    /**
     * 播放模式
     */
    private Integer playMode;
    /**
     * aId has the same name and Integer type as in the album and audio push payloads, and its
     * accessors are likewise getaId and setaId.
     */
    private Integer aId;
    /**
     * 音频播放进度
     */
    private Long progress;
    /**
     * 0～100
     */
    private Integer battery;
    /**
     * 是否在线
     */
    private Boolean onLine;
    /**
     * 加密key
     */
    private String sercet;
    /**
     * 标题
     */
    private String title;

    /**
     * Album id and title match the fields of the same names in AISAlbumPushData and
     * AISAudioPushData.
     */
    private Long albumId;
    private String albumTitle;
    /**
     * 睡前故事开关
     */
    private Boolean bedtimeStorySwitch;
    /**
     * The bedtime story time and window flag have no field comment here. Their counterparts in
     * AISConfigPushRespData are described as the play duration and whether playing is allowed
     * within the time range.
     */
    private Integer bedtimeStoryTime;
    private Boolean bedtimeStoryEn;
    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public Integer getPlaystatus() {
        return playstatus;
    }

    public void setPlaystatus(Integer playstatus) {
        this.playstatus = playstatus;
    }

    public Integer getPlayMode() {
        return playMode;
    }

    public void setPlayMode(Integer playMode) {
        this.playMode = playMode;
    }

    public Integer getaId() {
        return aId;
    }

    public void setaId(Integer aId) {
        this.aId = aId;
    }

    public Long getProgress() {
        return progress;
    }

    public void setProgress(Long progress) {
        this.progress = progress;
    }

    public Integer getBattery() {
        return battery;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    /**
     * Boolean rather than boolean, so an unknown online state stays null instead of reading as
     * offline.
     */
    public Boolean getOnLine() {
        return onLine;
    }

    public void setOnLine(Boolean onLine) {
        this.onLine = onLine;
    }

    public String getSercet() {
        return sercet;
    }

    public void setSercet(String sercet) {
        this.sercet = sercet;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(Long albumId) {
        this.albumId = albumId;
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

    private Integer status;

    public Integer getStatus() {
        return status;
    }
}
