/*
 * Response carrying a class, an inviter title string and a LitClassInviteRecord beside the
 * CommonRes fields, each set on its own.
 */
package com.bravero.webser.litclass.api;

import com.dw.btime.dto.litclass.LitClass;
import com.bravero.webser.commons.api.CommonRes;

public class LitClassInviteInfoRes extends CommonRes {
	private LitClass litClass;
	private String inviterTitle;
	/**
	 * record uses LitClassInviteRecord from this same package; like the other fields, it is null
	 * until setRecord is called.
	 */
	private LitClassInviteRecord record;

	public LitClass getLitClass() {
		return litClass;
	}

	public void setLitClass(LitClass litClass) {
		this.litClass = litClass;
	}

	public String getInviterTitle() {
		return inviterTitle;
	}

	public void setInviterTitle(String inviterTitle) {
		this.inviterTitle = inviterTitle;
	}

	public LitClassInviteRecord getRecord() {
		return record;
	}

	public void setRecord(LitClassInviteRecord record) {
		this.record = record;
	}

}
