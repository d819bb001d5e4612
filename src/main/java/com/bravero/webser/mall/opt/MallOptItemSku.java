/*
 * Serializable record for one SKU row of an item, holding the item numIId, mid, title, property
 * set, status, outIId and skuId. All fields are boxed or String, start null, and are set and read
 * with no checks.
 */
package com.bravero.webser.mall.opt;

import java.io.Serializable;

public class MallOptItemSku implements Serializable {

	private Long numIId;
	
	private Long mid;
	
	private String title;
	
	/**
	 * Held as a single string; this class does not split it into separate properties.
	 */
	private String propSet;
	
	private Integer status;
	
	private String outIId;
	
	/**
	 * skuId is a String while numIId and mid are Long, so SKU ids compare as text.
	 */
	private String skuId;

	public Long getNumIId() {
		return numIId;
	}

	public void setNumIId(Long numIId) {
		this.numIId = numIId;
	}

	public Long getMid() {
		return mid;
	}

	public void setMid(Long mid) {
		this.mid = mid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPropSet() {
		return propSet;
	}

	public void setPropSet(String propSet) {
		this.propSet = propSet;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getOutIId() {
		return outIId;
	}

	public void setOutIId(String outIId) {
		this.outIId = outIId;
	}

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}
	
}
