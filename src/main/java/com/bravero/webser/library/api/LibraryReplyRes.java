/*
 * Wraps one LibraryReply in a CommonRes response; reply is package-private and null until set.
 */
package com.bravero.webser.library.api;

import com.dw.btime.dto.library.LibraryReply;
import com.bravero.webser.commons.api.CommonRes;

/**
 * 内容回复类
 */
public class LibraryReplyRes extends CommonRes {
	LibraryReply reply;

	public LibraryReply getReply() {
		return reply;
	}

	public void setReply(LibraryReply reply) {
		this.reply = reply;
	}
	
}
