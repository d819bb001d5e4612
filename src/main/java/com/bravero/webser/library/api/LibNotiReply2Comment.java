/*
 * Serializable notification payload for a reply to a library comment. It carries the reply, the
 * comment it answers and the item's LibBaseItemData.
 */
package com.bravero.webser.library.api;

import com.dw.btime.dto.library.LibBaseItemData;
import com.dw.btime.dto.library.LibraryComment;
import com.dw.btime.dto.library.LibraryReply;
import java.io.Serializable;

public class LibNotiReply2Comment implements Serializable{
	/**
	 * Package-private fields, reachable directly from the same package as well as through the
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
