/*
 * Serializable notification payload for a like on a library comment. It holds the like's id, the
 * liking user's id and the time of the like, the liked comment and a LibBaseItemData for the item.
 */
package com.bravero.webser.library.api;

import com.dw.btime.dto.library.LibBaseItemData;
import com.dw.btime.dto.library.LibraryComment;
import java.io.Serializable;
import java.util.Date;

public class LibNotiLikeComment implements Serializable{
	/**
	 * All fields are package-private, so classes in com.bravero.webser.library.api can read and
	 * write them directly without the accessors.
	 */
	Long commentLikeId;
	Long likeUid;
	Date likeTime;
	LibraryComment comment;
	LibBaseItemData itemData;
	
	public Long getCommentLikeId() {
		return commentLikeId;
	}
	public void setCommentLikeId(Long commentLikeId) {
		this.commentLikeId = commentLikeId;
	}
	public Long getLikeUid() {
		return likeUid;
	}
	public void setLikeUid(Long likeUid) {
		this.likeUid = likeUid;
	}
	public Date getLikeTime() {
		return likeTime;
	}
	public void setLikeTime(Date likeTime) {
		this.likeTime = likeTime;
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
