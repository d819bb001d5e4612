/*
 * Serializable record linking one tag to one item with an order value; all three fields are boxed
 * types, so each reads as null until its setter is called.
 */
package com.bravero.webser.mall.api;

import java.io.Serializable;

/**
 * 标签关联的商品实体
 *
 */
public class MallTagItem implements Serializable {
	
	/**
	 * 商品ID
	 */
	private Long numIId;
	
	/**
	 * 标签ID
	 */
	private Integer tagid;
	
	/**
	 * 序号
	 */
	private Integer order;
	
	public Long getNumIId() {
		return numIId;
	}
	
	public void setNumIId(Long numIId) {
		this.numIId = numIId;
	}

	public Integer getTagid() {
		return tagid;
	}

	public void setTagid(Integer tagid) {
		this.tagid = tagid;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}
	
}
