/*
 * Response for creating a baby, carrying the new bid, its BabyData, a Relative and a list of
 * RelativeInfo entries on top of CommonRes.
 */
package com.bravero.webser.baby.api;

import com.dw.btime.dto.baby.RelativeInfo;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class NewBabyRes extends CommonRes {
	
	/**
	 * Held apart from babyData's own bid, and nothing here keeps the two values equal.
	 */
	private Long bid;
	
	private BabyData babyData;
	
	private Relative relative;
	
	private List<RelativeInfo> relativeInfos;

	/**
	 * Named getBID, so bean introspection reports the property as "BID", the same as on BabyData.
	 */
	public Long getBID() {
		return bid;
	}

	public void setBID(Long bid) {
		this.bid = bid;
	}

	public BabyData getBabyData() {
		return babyData;
	}

	public void setBabyData(BabyData babyData) {
		this.babyData = babyData;
	}

	public Relative getRelative() {
		return relative;
	}

	public void setRelative(Relative relative) {
		this.relative = relative;
	}

	/**
	 * Set by the caller; this class does not derive it from relative or babyData.
	 */
	public List<RelativeInfo> getRelativeInfos() {
		return relativeInfos;
	}

	public void setRelativeInfos(List<RelativeInfo> relativeInfos) {
		this.relativeInfos = relativeInfos;
	}
}
