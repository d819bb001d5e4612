/*
 * Response object carrying a list of IntlPhoneCode entries on top of the fields inherited from
 * CommonRes.
 */
package com.bravero.webser.commons.api;

import com.dw.btime.dto.commons.IntlPhoneCode;
import java.util.List;

public class IntlPhoneCodeListRes extends CommonRes {
	/**
	 * Pins the serialization id instead of letting Java compute one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private List<IntlPhoneCode> intlPhoneCodes;

	public List<IntlPhoneCode> getIntlPhoneCodes() {
		return intlPhoneCodes;
	}

	public void setIntlPhoneCodes(List<IntlPhoneCode> intlPhoneCodes) {
		this.intlPhoneCodes = intlPhoneCodes;
	}
	
	
}
