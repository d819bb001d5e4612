/*
 * Response that adds a single class reference to the CommonRes fields; it is null until
 * setLitClass is called.
 */
package com.bravero.webser.litclass.api;

import com.dw.btime.dto.litclass.LitClass;
import com.bravero.webser.commons.api.CommonRes;

public class LitClassRes extends CommonRes {
	private LitClass litClass;

	public LitClass getLitClass() {
		return litClass;
	}

	public void setLitClass(LitClass litClass) {
		this.litClass = litClass;
	}

}
