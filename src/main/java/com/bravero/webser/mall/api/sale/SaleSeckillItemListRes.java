/*
 * Response with a list of SaleSeckillItem and a listId, both null until set.
 */
package com.bravero.webser.mall.api.sale;

import com.dw.btime.dto.mall.sale.SaleSeckillItem;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SaleSeckillItemListRes extends CommonRes {
	/**
	 * These fields are package-private, so classes in this package can read and write them
	 * directly without going through the accessors.
	 */
	Long listId;
	List<SaleSeckillItem> itemList;
	
	public List<SaleSeckillItem> getItemList() {
		return itemList;
	}
	public void setItemList(List<SaleSeckillItem> itemList) {
		this.itemList = itemList;
	}
	public Long getListId() {
		return listId;
	}
	public void setListId(Long listId) {
		this.listId = listId;
	}
}
