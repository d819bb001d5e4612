/*
 * Response that adds a list of MallItemPriceInfo to CommonRes; the list is null until setList
 * runs.
 */
package com.bravero.webser.mall.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class MallItemPriceInfoListRes extends CommonRes {
	private List<MallItemPriceInfo> list;
	
	public List<MallItemPriceInfo> getList() {
		return list;
	}

	public void setList(List<MallItemPriceInfo> list) {
		this.list = list;
	}
}
