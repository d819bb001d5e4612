/*
 * Response type that adds a list of FilterMallCategoryOpt to the fields inherited from CommonRes;
 * the list is null until set.
 */
package com.bravero.webser.promotion.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class FilterMallCategoryOptListRes extends CommonRes{

	private List<FilterMallCategoryOpt> list;

	public List<FilterMallCategoryOpt> getList() {
		return list;
	}

	public void setList(List<FilterMallCategoryOpt> list) {
		this.list = list;
	}
	
}
