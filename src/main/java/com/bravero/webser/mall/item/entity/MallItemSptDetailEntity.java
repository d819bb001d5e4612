/*
 * Holds a numIId, sptId, version and optUid with detail, models and images data kept as plain
 * strings, plus create and update times, all through plain accessors. Nothing here parses those
 * strings or changes version.
 */
package com.bravero.webser.mall.item.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 商品初始化的值
 *
 */
public class MallItemSptDetailEntity implements Serializable {

    private Long sptId;

    private Long numIId;

    private Long version;

    private Long optUid;

    /**
     * detailData, modelsData and imgsData are opaque String fields. This class neither checks nor
     * converts their contents.
     */
    private String detailData;

    private String modelsData;

    public String getModelsData() {
		return modelsData;
	}

	public void setModelsData(String modelsData) {
		this.modelsData = modelsData;
	}

	public Long getSptId() {
        return sptId;
    }

    public void setSptId(Long sptId) {
        this.sptId = sptId;
    }

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public Long getOptUid() {
        return optUid;
    }

    public void setOptUid(Long optUid) {
        this.optUid = optUid;
    }

    public String getDetailData() {
        return detailData;
    }

    public void setDetailData(String detailData) {
        this.detailData = detailData;
    }

    /**
     * Declared after some accessors, which Java allows; null until setImgsData runs.
     */
    private String imgsData;

    private Date createTime;

    /**
     * No other setter changes this; it moves only when setUpdateTime is called.
     */
    private Date updateTime;

    public String getImgsData() {
        return imgsData;
    }

    public void setImgsData(String imgsData) {
        this.imgsData = imgsData;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

}
