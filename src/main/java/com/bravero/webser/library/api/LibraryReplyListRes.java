/*
 * Returns a list of LibraryReply entries in a CommonRes response, along with commentId, an
 * allCount total and a replyStartId.
 */
package com.bravero.webser.library.api;

import com.dw.btime.dto.library.LibraryReply;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

/**
 * 内容回复列表类
 */
public class LibraryReplyListRes extends CommonRes {
	List<LibraryReply> replyList;
	/**
	 * allCount is set on its own and not derived from replyList.size(), so it may be larger than
	 * the list returned.
	 */
	Integer allCount;
	Long commentId;
	Long replyStartId;
	
	public List<LibraryReply> getReplyList() {
		return replyList;
	}
	public void setReplyList(List<LibraryReply> replyList) {
		this.replyList = replyList;
	}
	public Integer getAllCount() {
		return allCount;
	}
	public void setAllCount(Integer allCount) {
		this.allCount = allCount;
	}
	public Long getCommentId() {
		return commentId;
	}
	public void setCommentId(Long commentId) {
		this.commentId = commentId;
	}
	public Long getReplyStartId() {
		return replyStartId;
	}
	public void setReplyStartId(Long replyStartId) {
		this.replyStartId = replyStartId;
	}
}
