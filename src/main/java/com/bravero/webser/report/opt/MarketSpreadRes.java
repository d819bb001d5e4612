/*
 * Response bean holding a list of MarketSpread rows, built on CommonRes.
 */
package com.bravero.webser.report.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.ArrayList;
import java.util.List;

public class MarketSpreadRes extends CommonRes {
	/**
	 * The list starts as an empty ArrayList, so getMarketSpreads returns null only after
	 * setMarketSpreads(null).
	 */
	private List<MarketSpread> marketSpreads = new ArrayList<MarketSpread>();

	public List<MarketSpread> getMarketSpreads() {
		return marketSpreads;
	}

	public void setMarketSpreads(List<MarketSpread> marketSpreads) {
		this.marketSpreads = marketSpreads;
	}

}
