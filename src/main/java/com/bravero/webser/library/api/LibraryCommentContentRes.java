/*
 * Extends CommentRes with two LibraryCommentList sections, hotList and allList, each carrying its
 * own title, comments, users, start id and total count.
 */
package com.bravero.webser.library.api;

import com.dw.btime.dto.activity.CommentRes;

public class LibraryCommentContentRes extends CommentRes {
	/**
	 * Package-private fields, so other classes in this package can read and write them without the
	 * accessors.
	 */
	LibraryCommentList hotList;
	LibraryCommentList allList;
	
	public LibraryCommentList getHotList() {
		return hotList;
	}
	public void setHotList(LibraryCommentList hotList) {
		this.hotList = hotList;
	}
	public LibraryCommentList getAllList() {
		return allList;
	}
	public void setAllList(LibraryCommentList allList) {
		this.allList = allList;
	}

	
}
