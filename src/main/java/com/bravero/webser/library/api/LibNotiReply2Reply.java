/*
 * Serializable notification payload for a reply that answers another reply. It carries the new
 * reply, the reply it answers, their comment and the item data.
 */
package com.bravero.webser.library.api;

import com.dw.btime.dto.library.LibBaseItemData;
import com.dw.btime.dto.library.LibraryComment;
import com.dw.btime.dto.library.LibraryReply;
import java.io.Serializable;

public class LibNotiReply2Reply implements Serializable{
	LibraryReply reply;
	/**
	 * Same LibraryReply type as reply, and only the field name tells the two apart. Swapping
	 * setReply and setReplyTo still compiles.
	 */
	LibraryReply replyTo;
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
