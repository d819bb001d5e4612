/*
 * Response wrapping one LitClassMember on top of CommonRes. The member is stored by reference and
 * is null until set.
 */
package com.bravero.webser.litclass.api;

import com.dw.btime.dto.litclass.LitClassMember;
import com.bravero.webser.commons.api.CommonRes;

public class LitClassMemberRes extends CommonRes {
	
	private LitClassMember litClassMember;

	public LitClassMember getLitClassMember() {
		return litClassMember;
	}

	public void setLitClassMember(LitClassMember litClassMember) {
		this.litClassMember = litClassMember;
	}
}
