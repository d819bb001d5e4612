/*
 * Serializable wrapper around a list of GYDelivery entries; the list is stored by reference and
 * null until set.
 */
package com.bravero.webser.mall.opt.erp.guanyi;

import java.io.Serializable;
import java.util.List;

public class GYLogisticsOrder implements Serializable{
	private List<GYDelivery> deliverys;

	public List<GYDelivery> getDeliverys() {
		return deliverys;
	}

	public void setDeliverys(List<GYDelivery> deliverys) {
		this.deliverys = deliverys;
	}
	
}
