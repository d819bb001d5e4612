/*
 * Serializable message for a like on a library comment. It holds the id of the like record, the
 * user who liked, the time, the comment and the library item it belongs to.
 */
package com.bravero.webser.msg.api;

import com.dw.btime.dto.library.LibBaseItemData;
import com.dw.btime.dto.library.LibraryComment;

import java.io.Serializable;
import java.util.Date;

/**
 * 点赞类消息
 */
public class MsgLibLikeComment implements Serializable {

	/**
	 * Package-private fields, so same-package code can set them directly without the setters.
	 */
	Long commentLikeId;
	Long likeUid;
	Date likeTime;
	LibraryComment comment;
	/**
	 * Uses the base item data type, so the message can refer to any kind of library item that type
	 * covers.
	 */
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

    /**
     * Getter only, like babyType below. Unless deserialization fills it, reads return null.
     */
    private Date babyBirthday;

    public Date getBabyBirthday() {
        return babyBirthday;
    }

    private Integer babyType;

    public Integer getBabyType() {
        return babyType;
    }
}
