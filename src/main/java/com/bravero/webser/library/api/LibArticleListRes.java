/*
 * Response carrying a page of LibArticle items and a count, plus search topic items, the forum
 * users for those topics and a library comment list, on top of CommonRes.
 */
package com.bravero.webser.library.api;

import com.dw.btime.dto.library.LibArticle;
import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.commons.api.SearchItem;
import com.bravero.webser.forum.api.ForumUserInfo;

import java.util.List;

public class LibArticleListRes extends CommonRes {
	private static final long serialVersionUID = 1L;
	private List<LibArticle> list;
	/**
	 * Set on its own and not computed from the size of list.
	 */
	private Long count;
	private List<SearchItem> topicList;
	private List<ForumUserInfo> topicUserList;
	private LibraryCommentList commentList;

	public LibraryCommentList getCommentList() {
		return commentList;
	}

	public void setCommentList(LibraryCommentList commentList) {
		this.commentList = commentList;
	}

	public List<SearchItem> getTopicList() {
		return topicList;
	}

	public void setTopicList(List<SearchItem> topicList) {
		this.topicList = topicList;
	}

	public List<ForumUserInfo> getTopicUserList() {
		return topicUserList;
	}

	public void setTopicUserList(List<ForumUserInfo> topicUserList) {
		this.topicUserList = topicUserList;
	}

	/**
	 * The list accessors are final, so subclasses cannot override how the article list is read or
	 * replaced, unlike the other accessors here.
	 */
	public final List<LibArticle> getList() {
		return list;
	}

	public final void setList(List<LibArticle> list) {
		this.list = list;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}
}
