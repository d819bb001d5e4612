/*
 * Pairs an item's numIId with a quantity in a small serializable holder; both are wrappers that
 * stay null until set.
 */
package com.bravero.webser.mall.item.entity;

import java.io.Serializable;

public class MallItemQuantityEntity implements Serializable {
	private static final long serialVersionUID = 3867135431594543751L;

	private Long numIId;
	
	private Integer quantity;

	public Long getNumIId() {
		return numIId;
	}

	public void setNumIId(Long numIId) {
		this.numIId = numIId;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
}
