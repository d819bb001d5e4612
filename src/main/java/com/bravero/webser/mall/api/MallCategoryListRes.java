/*
 * Response carrying a list of MallCategory items on top of the CommonRes fields.
 */
package com.bravero.webser.mall.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class MallCategoryListRes extends CommonRes {
	private List<MallCategory> list;

	public List<MallCategory> getList() {
		return list;
	}

	public void setList(List<MallCategory> list) {
		this.list = list;
	}

}
