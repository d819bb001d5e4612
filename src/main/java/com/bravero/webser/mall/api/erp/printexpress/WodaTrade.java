/*
 * Groups one order, its goods list and its address into a single trade, which is the unit that
 * OrderRes and OrderListRes carry. None of the fields has a default, so any of them may be null.
 */
package com.bravero.webser.mall.api.erp.printexpress;

import java.util.List;

public class WodaTrade {
	private WodaOrder order;
	private List<WodaGoods> goods;
	private WodaAddress address;
	public WodaOrder getOrder() {
		return order;
	}
	public void setOrder(WodaOrder order) {
		this.order = order;
	}
	public List<WodaGoods> getGoods() {
		return goods;
	}
	public void setGoods(List<WodaGoods> goods) {
		this.goods = goods;
	}
	public WodaAddress getAddress() {
		return address;
	}
	public void setAddress(WodaAddress address) {
		this.address = address;
	}
	
	

}
