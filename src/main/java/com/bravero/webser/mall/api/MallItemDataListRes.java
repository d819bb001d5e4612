/*
 * Response carrying a list of MallItemData on top of CommonRes; the list is stored and returned by
 * reference.
 */
package com.bravero.webser.mall.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class MallItemDataListRes extends CommonRes{
	private List<MallItemData> list;

	public List<MallItemData> getList() {
		return list;
	}
	public void setList(List<MallItemData> list) {
		this.list = list;
	}
}
