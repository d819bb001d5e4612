/*
 * Response object that adds a single CommentList to the fields inherited from CommonRes; the list
 * stays null until setCommentList runs.
 */
package com.bravero.webser.community.api;

import com.dw.btime.dto.community.CommentList;
import com.bravero.webser.commons.api.CommonRes;

public class CommentListRes extends CommonRes{
	private CommentList commentList;

	public CommentList getCommentList() {
		return commentList;
	}

	public void setCommentList(CommentList commentList) {
		this.commentList = commentList;
	}
}
