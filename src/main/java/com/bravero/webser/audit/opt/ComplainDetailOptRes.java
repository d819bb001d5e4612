/*
 * Response that wraps a single ComplainDetailOpt, which stays null until set, on top of the
 * CommonRes base.
 */
package com.bravero.webser.audit.opt;

import com.bravero.webser.commons.api.CommonRes;

@SuppressWarnings("serial")
public class ComplainDetailOptRes extends CommonRes {
	private ComplainDetailOpt detail;

	public ComplainDetailOpt getDetail() {
		return detail;
	}

	public void setDetail(ComplainDetailOpt detail) {
		this.detail = detail;
	}
}
