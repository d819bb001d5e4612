/*
 * Returns SaleTopicScene entries in a CommonRes response; the list field has package access, so
 * code in the same package can bypass its accessors.
 */
package com.bravero.webser.mall.opt.workbench;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SaleTopicSceneRes extends CommonRes {

	List<SaleTopicScene> list;

	public List<SaleTopicScene> getList() {
		return list;
	}

	public void setList(List<SaleTopicScene> list) {
		this.list = list;
	}
	
}
