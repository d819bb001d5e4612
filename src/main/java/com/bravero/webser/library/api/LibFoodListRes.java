/*
 * Response carrying a list of LibFood items and a Long count, next to the CommonRes fields.
 */
package com.bravero.webser.library.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class LibFoodListRes extends CommonRes {
    private static final long serialVersionUID = 1L;

    private List<LibFood> list;
   	/**
   	 * Stored as given, not computed from the list.
   	 */
   	private Long count;
	public Long getCount() {
		return count;
	}
	public void setCount(Long count) {
		this.count = count;
	}
	public void setList(List<LibFood> list) {
		this.list = list;
	}
	public List<LibFood> getList() {
		return list;
	}
 
}
