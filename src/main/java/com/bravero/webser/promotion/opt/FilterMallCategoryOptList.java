/*
 * Serializable holder for a list of FilterMallCategoryOpt; the setter stores the given reference
 * and the getter returns it, null until set.
 */
package com.bravero.webser.promotion.opt;

import java.io.Serializable;
import java.util.List;

public class FilterMallCategoryOptList implements Serializable{
	
	private List<FilterMallCategoryOpt> list;

	public List<FilterMallCategoryOpt> getList() {
		return list;
	}

	public void setList(List<FilterMallCategoryOpt> list) {
		this.list = list;
	}

}
