/*
 * Constant holder for the two market spread API paths, for the current data and for the history.
 */
package com.bravero.webser.report.api;

public class IReport {
    public static final String APIPATH_MARKET_SPREAD_NOW_GET = "/webser/market/spread/now/get";
	public static final String APIPATH_MARKET_SPREAD_HISTORY_GET = "/webser/market/spread/history/get";
}
