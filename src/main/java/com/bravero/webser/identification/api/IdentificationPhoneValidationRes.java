/*
 * Extends the common response with a single Integer regUI, which stays null unless it is set.
 */
package com.bravero.webser.identification.api;

import com.bravero.webser.commons.api.CommonRes;

public class IdentificationPhoneValidationRes extends CommonRes {

	private Integer regUI;

	public Integer getRegUI() {
		return regUI;
	}

	public void setRegUI(Integer regUI) {
		this.regUI = regUI;
	}
}
