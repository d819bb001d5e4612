/*
 * Response on top of CommonRes carrying one BBStoryData and a list of BabyData; both start null
 * and the setters store the references given.
 */
package com.bravero.webser.bbstory.api;

import com.dw.btime.dto.bbstory.BBStoryData;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class BBStoryDataRes extends CommonRes {
	private BBStoryData bbStoryData;
	private List<BabyData> babyDataList;

	public BBStoryData getBbStoryData() {
		return bbStoryData;
	}

	public void setBbStoryData(BBStoryData bbStoryData) {
		this.bbStoryData = bbStoryData;
	}
	public List<BabyData> getBabyDataList() {
		return babyDataList;
	}

	public void setBabyDataList(List<BabyData> babyDataList) {
		this.babyDataList = babyDataList;
	}
}
