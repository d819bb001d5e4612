/*
 * Serializable holder for a list of PromotionItemOpt; it stores and returns the same list
 * reference, null until set.
 */
package com.bravero.webser.promotion.opt;

import java.io.Serializable;
import java.util.List;

public class PromotionItemOptList implements Serializable {
	
	private static final long serialVersionUID = 4661141558408023228L;
	
	private List<PromotionItemOpt> list;

	public List<PromotionItemOpt> getList() {
		return list;
	}

	public void setList(List<PromotionItemOpt> list) {
		this.list = list;
	}
	
	

}
