/*
 * Response carrying three lists of StatementCompareInfo, infos, refunds and revises, next to the
 * CommonRes fields.
 */
package com.bravero.webser.inv.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.ArrayList;
import java.util.List;

public class StatementCompareInfoListRes extends CommonRes {
	/**
	 * All three lists start as empty ArrayLists, so callers can add to them without a null check.
	 * The getters return the field itself, so adding to a returned list changes this response.
	 * Passing null to a setter brings back the null case.
	 */
	private List<StatementCompareInfo> infos = new ArrayList<StatementCompareInfo>();
	private List<StatementCompareInfo> refunds = new ArrayList<StatementCompareInfo>();
	private List<StatementCompareInfo> revises = new ArrayList<StatementCompareInfo>();

	public List<StatementCompareInfo> getRefunds() {
		return refunds;
	}

	public void setRefunds(List<StatementCompareInfo> refunds) {
		this.refunds = refunds;
	}

	public List<StatementCompareInfo> getRevises() {
		return revises;
	}

	public void setRevises(List<StatementCompareInfo> revises) {
		this.revises = revises;
	}

	public List<StatementCompareInfo> getInfos() {
		return infos;
	}

	public void setInfos(List<StatementCompareInfo> infos) {
		this.infos = infos;
	}
}
