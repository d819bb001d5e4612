/*
 * Response wrapping one NewRelativeAward on top of CommonRes; the getter returns exactly what the
 * setter stored, null included.
 */
package com.bravero.webser.event.award;

import com.bravero.webser.commons.api.CommonRes;

public class NewRelativeAwardRes extends CommonRes {
	
	private NewRelativeAward newRelativeAward;

	public NewRelativeAward getNewRelativeAward() {
		return newRelativeAward;
	}

	public void setNewRelativeAward(NewRelativeAward newRelativeAward) {
		this.newRelativeAward = newRelativeAward;
	}


}
