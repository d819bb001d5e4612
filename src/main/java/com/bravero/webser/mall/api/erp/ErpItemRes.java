/*
 * Serializable result with an item count and a list of ErpItem; count is set on its own, so
 * nothing here makes it match the list's size.
 */
package com.bravero.webser.mall.api.erp;

import java.io.Serializable;
import java.util.List;

public class ErpItemRes implements Serializable {
	
	Integer count;
	
	List<ErpItem> erpItemList;

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public List<ErpItem> getErpItemList() {
		return erpItemList;
	}

	public void setErpItemList(List<ErpItem> erpItemList) {
		this.erpItemList = erpItemList;
	}
	
}
