/*
 * Response on top of CommonRes carrying one BBStoryTip, null until setTip is called.
 */
package com.bravero.webser.bbstory.api;

import com.bravero.webser.commons.api.CommonRes;

public class BBStoryTipRes extends CommonRes {
	private BBStoryTip tip;

	public BBStoryTip getTip() {
		return tip;
	}

	public void setTip(BBStoryTip tip) {
		this.tip = tip;
	}
}
