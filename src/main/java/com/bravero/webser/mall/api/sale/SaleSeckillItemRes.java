/*
 * Single-item response that wraps one SaleSeckillItem.
 */
package com.bravero.webser.mall.api.sale;

import com.dw.btime.dto.mall.sale.SaleSeckillItem;
import com.bravero.webser.commons.api.CommonRes;

public class SaleSeckillItemRes extends CommonRes {

	/**
	 * The field is package-private, so same-package code can set it without calling setItem.
	 */
	SaleSeckillItem item;

	public SaleSeckillItem getItem() {
		return item;
	}

	public void setItem(SaleSeckillItem item) {
		this.item = item;
	}

}
