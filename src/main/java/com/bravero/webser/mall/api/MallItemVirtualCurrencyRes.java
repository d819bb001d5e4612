/*
 * Response that adds a list of MallItemVirtualCurrency entries to CommonRes; the list is set and
 * returned as the same reference.
 */
package com.bravero.webser.mall.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class MallItemVirtualCurrencyRes extends CommonRes {
	private List<MallItemVirtualCurrency> list;

	public List<MallItemVirtualCurrency> getList() {
		return list;
	}

	public void setList(List<MallItemVirtualCurrency> list) {
		this.list = list;
	}
}
