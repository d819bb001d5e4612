/*
 * Response pairing a NewUserAward with a BabyData on top of CommonRes; each field is set on its
 * own, so either may be null when read.
 */
package com.bravero.webser.event.award;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.commons.api.CommonRes;

public class NewUserAwardRes extends CommonRes {
	private NewUserAward award;
	private BabyData babyData;
	
	public NewUserAward getAward() {
		return award;
	}

	public void setAward(NewUserAward award) {
		this.award = award;
	}

	public BabyData getBabyData() {
		return babyData;
	}

	public void setBabyData(BabyData babyData) {
		this.babyData = babyData;
	}
}
