/*
 * Extends GYReturnData with a list of GYLogisticsOrder, each holding its own GYDelivery list.
 */
package com.bravero.webser.mall.opt.erp.guanyi;

import java.util.List;

public class GYLogisticsReturnData extends GYReturnData{
	private List<GYLogisticsOrder> orders;

	public List<GYLogisticsOrder> getOrders() {
		return orders;
	}

	public void setOrders(List<GYLogisticsOrder> orders) {
		this.orders = orders;
	}
	
}
