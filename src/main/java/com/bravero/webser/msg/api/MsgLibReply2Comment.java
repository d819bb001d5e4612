/*
 * Serializable message for a reply to a library comment. It holds the reply, the comment it
 * answers and the library item, so a reader can show the full chain.
 */
package com.bravero.webser.msg.api;

import com.dw.btime.dto.library.LibBaseItemData;
import com.dw.btime.dto.library.LibraryComment;
import com.dw.btime.dto.library.LibraryReply;

import java.io.Serializable;

/**
 * 回复类消息
 */
public class MsgLibReply2Comment implements Serializable {

	/**
	 * Package-private fields, so code in this package can read and write them without the
	 * accessors.
	 */
	LibraryReply reply;
	LibraryComment comment;
	LibBaseItemData itemData;

	public LibraryReply getReply() {
		return reply;
	}
	public void setReply(LibraryReply reply) {
		this.reply = reply;
	}
	public LibraryComment getComment() {
		return comment;
	}
	public void setComment(LibraryComment comment) {
		this.comment = comment;
	}
	public LibBaseItemData getItemData() {
		return itemData;
	}
	public void setItemData(LibBaseItemData itemData) {
		this.itemData = itemData;
	}
}
