/*
 * Holds one log record tied to an item's numIId, with an id, an optUid, a type string, a data
 * string and a creation time, each through plain accessors.
 */
package com.bravero.webser.mall.item.entity;

import java.io.Serializable;

import java.util.Date;

public class MallItemDelistListLogEntity implements Serializable {
    /**
     * No explicit serialVersionUID is declared, so the serialized version id is computed from the
     * class's members. Adding, removing or retyping any field changes it.
     */
    private Long numIId;
	private Long id;
	private Long optUid;
	private String data;
	private Date createTime;

	public Long getNumIId() {
		return numIId;
	}

	public void setNumIId(Long numIId) {
		this.numIId = numIId;
	}

	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getOptUid() {
		return optUid;
	}

	public void setOptUid(Long optUid) {
		this.optUid = optUid;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

}
