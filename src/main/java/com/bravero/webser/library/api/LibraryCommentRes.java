/*
 * Returns one LibraryComment together with a UserData list and a replyStartId in a CommonRes
 * response.
 */
package com.bravero.webser.library.api;

import com.dw.btime.dto.library.LibraryComment;
import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.user.api.UserData;

import java.util.List;

/**
 * 内容话题类
 */
public class LibraryCommentRes extends CommonRes {
	LibraryComment libraryComment;
	List<UserData> userDataList;
	/**
	 * Boxed Long, so null stands for not set; nothing here ties its value to the comment's
	 * replies.
	 */
	Long replyStartId;
	
	public LibraryComment getLibraryComment() {
		return libraryComment;
	}
	public void setLibraryComment(LibraryComment libraryComment) {
		this.libraryComment = libraryComment;
	}
	public List<UserData> getUserDataList() {
		return userDataList;
	}
	public void setUserDataList(List<UserData> userDataList) {
		this.userDataList = userDataList;
	}
	public Long getReplyStartId() {
		return replyStartId;
	}
	public void setReplyStartId(Long replyStartId) {
		this.replyStartId = replyStartId;
	}
	
	
}
