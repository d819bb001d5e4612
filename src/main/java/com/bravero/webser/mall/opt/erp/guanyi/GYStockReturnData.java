/*
 * Extends GYReturnData with a list of GYStock entries, held by reference.
 */
package com.bravero.webser.mall.opt.erp.guanyi;

import java.util.List;

public class GYStockReturnData extends GYReturnData{
	private List<GYStock> stocks;

	public List<GYStock> getStocks() {
		return stocks;
	}

	public void setStocks(List<GYStock> stocks) {
		this.stocks = stocks;
	}
	
}
