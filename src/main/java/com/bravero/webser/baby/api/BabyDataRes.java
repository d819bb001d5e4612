/*
 * Response carrying one BabyData and its list of RelativeInfo entries on top of the CommonRes
 * base.
 */
package com.bravero.webser.baby.api;

import com.dw.btime.dto.baby.RelativeInfo;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class BabyDataRes extends CommonRes {

	private BabyData babyData;
	
	/**
	 * Held separately from babyData, so nothing here ties the entries to that baby's bid.
	 */
	private List<RelativeInfo> relativeInfos;

	public BabyData getBabyData() {
		return babyData;
	}

	public void setBabyData(BabyData babyData) {
		this.babyData = babyData;
	}

	public List<RelativeInfo> getRelativeInfos() {
		return relativeInfos;
	}

	public void setRelativeInfos(List<RelativeInfo> relativeInfos) {
		this.relativeInfos = relativeInfos;
	}
}
