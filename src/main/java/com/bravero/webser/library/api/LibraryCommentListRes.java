/*
 * Returns a list of LibraryComment entries with a UserData list and a startId, extending
 * CommentRes rather than CommonRes.
 */
package com.bravero.webser.library.api;

import com.dw.btime.dto.library.LibraryComment;
import com.dw.btime.dto.activity.CommentRes;
import com.bravero.webser.user.api.UserData;

import java.util.List;

/**
 * 内容评价列表类
 */
public class LibraryCommentListRes extends CommentRes {
	/**
	 * Unlike LibraryCommentList, this response has no title or total count, and its user list is
	 * named userDataList.
	 */
	List<LibraryComment> commentList;
	List<UserData> userDataList;
	Long startId;

	public List<LibraryComment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<LibraryComment> commentList) {
		this.commentList = commentList;
	}

	public List<UserData> getUserDataList() {
		return userDataList;
	}

	public void setUserDataList(List<UserData> userDataList) {
		this.userDataList = userDataList;
	}

	public Long getStartId() {
		return startId;
	}

	public void setStartId(Long startId) {
		this.startId = startId;
	}

}
