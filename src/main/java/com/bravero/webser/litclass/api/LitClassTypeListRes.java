/*
 * Response wrapping a list of LitClassType entries on top of CommonRes. The list reference is
 * stored and returned without copying.
 */
package com.bravero.webser.litclass.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class LitClassTypeListRes extends CommonRes {
	private List<LitClassType> litClassTypes;

	public List<LitClassType> getLitClassTypes() {
		return litClassTypes;
	}

	public void setLitClassTypes(List<LitClassType> litClassTypes) {
		this.litClassTypes = litClassTypes;
	}

}
