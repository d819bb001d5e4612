/*
 * Response type that adds a list of PromotionSpaceOpt to the fields inherited from CommonRes; the
 * list is null until set.
 */
package com.bravero.webser.promotion.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class PromotionSpaceOptListRes extends CommonRes{
	private List<PromotionSpaceOpt> list;

	public List<PromotionSpaceOpt> getList() {
		return list;
	}

	public void setList(List<PromotionSpaceOpt> list) {
		this.list = list;
	}
	
}
