/*
 * Response object wrapping one ItemDataList on top of CommonRes; its serialVersionUID is pinned to
 * 1.
 */
package com.bravero.webser.community.api;

import com.bravero.webser.commons.api.CommonRes;

public class ItemDataListRes extends CommonRes{

	private static final long serialVersionUID = 1L;
	
	private ItemDataList dataList;

	public ItemDataList getDataList() {
		return dataList;
	}

	public void setDataList(ItemDataList dataList) {
		this.dataList = dataList;
	}

}
