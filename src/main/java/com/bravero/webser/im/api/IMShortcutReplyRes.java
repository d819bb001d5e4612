/*
 * Wraps one IMShortcutReply on a CommonRes in a package-private field that is null until set.
 */
package com.bravero.webser.im.api;

import com.bravero.webser.commons.api.CommonRes;

public class IMShortcutReplyRes extends CommonRes {
	IMShortcutReply reply;

	public IMShortcutReply getReply() {
		return reply;
	}

	public void setReply(IMShortcutReply reply) {
		this.reply = reply;
	}

}
