/*
 * Serializable record that ties an sptId to an item numIId, with a version, an operator id,
 * detail, image and model data as strings, and create and update times. The class never parses the
 * string fields or changes the version; callers set and read each value directly, and unset fields
 * stay null.
 */
package com.bravero.webser.mall.opt;

import java.io.Serializable;
import java.util.Date;

public class MallItemSptDetail implements Serializable {
	
	private Long sptId;
	
	private Long numIId;
	
	/**
	 * Stored as given; nothing here increments, compares or defaults it.
	 */
	private Long version;
	
	private Long optUid;
	
	/**
	 * detailData, imgsData and modelsData are held as raw strings, so their format is set by
	 * whoever fills them.
	 */
	private String detailData;
	
	private String imgsData;
	
	private Date createTime;
	
	private Date updateTime;
	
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
