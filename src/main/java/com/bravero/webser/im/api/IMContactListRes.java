/*
 * Carries a list of IMContact on a CommonRes; the list field is package-private rather than
 * private.
 */
package com.bravero.webser.im.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class IMContactListRes extends CommonRes {
	
	List<IMContact> list;

	public List<IMContact> getList() {
		return list;
	}

	public void setList(List<IMContact> list) {
		this.list = list;
	}
	
}
