/*
 * Holds two titled lists of SaleSeckillItem, onSale and forSale, where each pairs a title string
 * with its list.
 */
package com.bravero.webser.mall.api.sale;

import com.dw.btime.dto.mall.sale.SaleSeckillItem;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SaleSeckillRemindListRes extends CommonRes {
	/**
	 * All four fields are package-private and start null. A title is independent of its list, so
	 * either can be set without the other.
	 */
	String onSaleTitle;
	List<SaleSeckillItem> onSaleList;
	String forSaleTitle;
	List<SaleSeckillItem> forSaleList;
	public String getOnSaleTitle() {
		return onSaleTitle;
	}
	public void setOnSaleTitle(String onSaleTitle) {
		this.onSaleTitle = onSaleTitle;
	}
	public List<SaleSeckillItem> getOnSaleList() {
		return onSaleList;
	}
	public void setOnSaleList(List<SaleSeckillItem> onSaleList) {
		this.onSaleList = onSaleList;
	}
	public String getForSaleTitle() {
		return forSaleTitle;
	}
	public void setForSaleTitle(String forSaleTitle) {
		this.forSaleTitle = forSaleTitle;
	}
	public List<SaleSeckillItem> getForSaleList() {
		return forSaleList;
	}
	public void setForSaleList(List<SaleSeckillItem> forSaleList) {
		this.forSaleList = forSaleList;
	}
}
