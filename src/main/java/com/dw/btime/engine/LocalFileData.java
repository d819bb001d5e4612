package com.dw.btime.engine;

import java.io.File;

/**
 * A file picked on the device and waiting for (or going through) upload: where it lies, the
 * temp copy that is sent, its media settings and the upload progress counters.
 */
public class LocalFileData {
    private String srcFilePath;
    private String filePath;
    private String uploadTempPath;
    private Integer fileType;
    private String farm;
    private Integer duration;
    private Integer width;
    private Integer height;
    private Long actid;
    private Long bid;
    private Long pid;
    private Long aid;
    private Long fid;
    private Integer itemIndex;
    private Integer videoStartPos;
    private Integer videoEndPos;
    private Integer videoMode;
    private Integer videoTrimLeft;
    private Integer videoTrimRight;
    private Integer videoTrimScroll;
    private Integer uploadRetries;
    private Integer uploadRetriesInAll;
    private Integer qualityType;
    private Boolean selectOri;
    private Integer loadState;
    private Boolean needwatermark;
    private Integer downTryCount;
    private String cloudUrl;
    private String serverHost;
    private Integer status;
    private Long oriFid;
    private String oriSecret;
    private String oriFiledata;
    private String adWaterMark;
    private String actType;
    private Boolean isActivity;

    public String getSrcFilePath() {
        return srcFilePath;
    }

    public void setSrcFilePath(String srcFilePath) {
        this.srcFilePath = srcFilePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUploadTempPath() {
        return uploadTempPath;
    }

    public void setUploadTempPath(String uploadTempPath) {
        this.uploadTempPath = uploadTempPath;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public String getFarm() {
        return farm;
    }

    public void setFarm(String farm) {
        this.farm = farm;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Long getActid() {
        return actid;
    }

    public void setActid(Long actid) {
        this.actid = actid;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public Long getFid() {
        return fid;
    }

    public Integer getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(Integer itemIndex) {
        this.itemIndex = itemIndex;
    }

    public Integer getVideoStartPos() {
        return videoStartPos;
    }

    public void setVideoStartPos(Integer videoStartPos) {
        this.videoStartPos = videoStartPos;
    }

    public Integer getVideoEndPos() {
        return videoEndPos;
    }

    public void setVideoEndPos(Integer videoEndPos) {
        this.videoEndPos = videoEndPos;
    }

    public Integer getVideoMode() {
        return videoMode;
    }

    public void setVideoMode(Integer videoMode) {
        this.videoMode = videoMode;
    }

    public Integer getVideoTrimLeft() {
        return videoTrimLeft;
    }

    public void setVideoTrimLeft(Integer videoTrimLeft) {
        this.videoTrimLeft = videoTrimLeft;
    }

    public Integer getVideoTrimRight() {
        return videoTrimRight;
    }

    public void setVideoTrimRight(Integer videoTrimRight) {
        this.videoTrimRight = videoTrimRight;
    }

    public Integer getVideoTrimScroll() {
        return videoTrimScroll;
    }

    public void setVideoTrimScroll(Integer videoTrimScroll) {
        this.videoTrimScroll = videoTrimScroll;
    }

    public Integer getUploadRetries() {
        return uploadRetries;
    }

    public void setUploadRetries(Integer uploadRetries) {
        this.uploadRetries = uploadRetries;
    }

    public Integer getUploadRetriesInAll() {
        return uploadRetriesInAll;
    }

    public void setUploadRetriesInAll(Integer uploadRetriesInAll) {
        this.uploadRetriesInAll = uploadRetriesInAll;
    }

    public Integer getQualityType() {
        return qualityType;
    }

    public void setQualityType(Integer qualityType) {
        this.qualityType = qualityType;
    }

    public Boolean getSelectOri() {
        return selectOri;
    }

    public Integer getLoadState() {
        return loadState;
    }

    public void setLoadState(Integer loadState) {
        this.loadState = loadState;
    }

    public Boolean getNeedwatermark() {
        return needwatermark;
    }

    public void setNeedwatermark(Boolean needwatermark) {
        this.needwatermark = needwatermark;
    }

    public Integer getDownTryCount() {
        return downTryCount;
    }

    public void setDownTryCount(Integer downTryCount) {
        this.downTryCount = downTryCount;
    }

    public String getCloudUrl() {
        return cloudUrl;
    }

    public void setCloudUrl(String cloudUrl) {
        this.cloudUrl = cloudUrl;
    }

    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getOriFid() {
        return oriFid;
    }

    public void setOriFid(Long oriFid) {
        this.oriFid = oriFid;
    }

    public String getOriSecret() {
        return oriSecret;
    }

    public void setOriSecret(String oriSecret) {
        this.oriSecret = oriSecret;
    }

    public String getOriFiledata() {
        return oriFiledata;
    }

    public void setOriFiledata(String oriFiledata) {
        this.oriFiledata = oriFiledata;
    }

    public String getAdWaterMark() {
        return adWaterMark;
    }

    public void setAdWaterMark(String adWaterMark) {
        this.adWaterMark = adWaterMark;
    }

    public String getActType() {
        return actType;
    }

    public void setActType(String actType) {
        this.actType = actType;
    }

    public void setIsActivity(Boolean isActivity) {
        this.isActivity = isActivity;
    }

    public boolean isActivity() {
        return isActivity != null && isActivity;
    }

    public void setIsActivity(boolean isActivity) {
        this.isActivity = isActivity;
    }

    /** Quality type 3 is the original quality. */
    public boolean isOriQuality() {
        return (selectOri != null && selectOri) || (qualityType != null && qualityType == 3);
    }

    /** The local copy if it is on disk, else the source file if that is, else null. */
    public String getExistFilePath() {
        if (filePath != null && new File(filePath).exists()) {
            return filePath;
        }
        if (srcFilePath != null && new File(srcFilePath).exists()) {
            return srcFilePath;
        }
        return null;
    }
}
