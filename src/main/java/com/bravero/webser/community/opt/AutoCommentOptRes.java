/*
 * Response that adds one AutoCommentOpt object to the fields inherited from CommonRes; it stays
 * null until set.
 */
package com.bravero.webser.community.opt;

import com.bravero.webser.commons.api.CommonRes;

public class AutoCommentOptRes extends CommonRes{

	private AutoCommentOpt autoCommentOpt;

	public AutoCommentOpt getAutoCommentOpt() {
		return autoCommentOpt;
	}

	public void setAutoCommentOpt(AutoCommentOpt autoCommentOpt) {
		this.autoCommentOpt = autoCommentOpt;
	}
	
	
}
