/*
 * Holds one titled section of comments: the LibraryComment entries, the UserData list that goes
 * with them, a startId and an allCount total.
 */
package com.bravero.webser.library.api;

import com.dw.btime.dto.library.LibraryComment;
import com.bravero.webser.user.api.UserData;

import java.io.Serializable;
import java.util.List;

public class LibraryCommentList implements Serializable {
	/**
	 * Fields have no access modifier, so code in the same package can bypass the accessors.
	 */
	String title;
	List<LibraryComment> commentList;
	List<UserData> userList;
	Long startId;
	/**
	 * allCount is stored on its own and not computed from commentList, so it can hold a total
	 * larger than the comments in this list.
	 */
	Integer allCount;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<LibraryComment> getCommentList() {
		return commentList;
	}
	public void setCommentList(List<LibraryComment> commentList) {
		this.commentList = commentList;
	}
	public List<UserData> getUserList() {
		return userList;
	}
	public void setUserList(List<UserData> userList) {
		this.userList = userList;
	}
	public Long getStartId() {
		return startId;
	}
	public void setStartId(Long startId) {
		this.startId = startId;
	}
	public Integer getAllCount() {
		return allCount;
	}
	public void setAllCount(Integer allCount) {
		this.allCount = allCount;
	}
}
