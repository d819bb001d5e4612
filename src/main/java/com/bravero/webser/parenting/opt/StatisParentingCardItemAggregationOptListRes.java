/*
 * Wraps a list of StatisParentingCardItemAggregationOpt in a CommonRes subclass; getOpts returns
 * the stored list itself, or null if it was never set.
 */
package com.bravero.webser.parenting.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class StatisParentingCardItemAggregationOptListRes extends CommonRes {
	private List<StatisParentingCardItemAggregationOpt> opts;

	public List<StatisParentingCardItemAggregationOpt> getOpts() {
		return opts;
	}

	public void setOpts(List<StatisParentingCardItemAggregationOpt> opts) {
		this.opts = opts;
	}
}
