/*
 * Response that adds one PostDetail to the fields inherited from CommonRes; the PostDetail stays
 * null until it is set.
 */
package com.bravero.webser.community.api;

import com.bravero.webser.commons.api.CommonRes;

public class PostDetailRes extends CommonRes{
	private static final long serialVersionUID = 1L;
	private PostDetail postDetail;

	public PostDetail getPostDetail() {
		return postDetail;
	}

	public void setPostDetail(PostDetail postDetail) {
		this.postDetail = postDetail;
	}
	
}
