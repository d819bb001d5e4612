/*
 * Serializable message for a reply to another reply under a library comment. It holds both
 * replies, the top-level comment and the library item.
 */
package com.bravero.webser.msg.api;

import com.dw.btime.dto.library.LibBaseItemData;
import com.dw.btime.dto.library.LibraryComment;
import com.dw.btime.dto.library.LibraryReply;

import java.io.Serializable;

/**
 * 回复类消息, 回复一个回复
 */
public class MsgLibReply2Reply implements Serializable {

	/**
	 * reply is the new reply, and replyTo is the earlier reply it answers. Both use the same type,
	 * so only the field tells them apart.
	 */
	LibraryReply reply;
	LibraryReply replyTo;
	/**
	 * Keeps the root comment as well, so the whole thread can be shown from this message alone.
	 */
	LibraryComment comment;
	LibBaseItemData itemData;

	public LibraryReply getReply() {
		return reply;
	}
	public void setReply(LibraryReply reply) {
		this.reply = reply;
	}
	public LibraryReply getReplyTo() {
		return replyTo;
	}
	public void setReplyTo(LibraryReply replyTo) {
		this.replyTo = replyTo;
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
