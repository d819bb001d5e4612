/*
 * Response that adds one PostTagOpt object to the fields inherited from CommonRes; it stays null
 * until set.
 */
package com.bravero.webser.community.opt;

import com.bravero.webser.commons.api.CommonRes;

public class PostTagOptRes extends CommonRes{

	private PostTagOpt postTagOpt;

	public PostTagOpt getPostTagOpt() {
		return postTagOpt;
	}

	public void setPostTagOpt(PostTagOpt postTagOpt) {
		this.postTagOpt = postTagOpt;
	}
	
	
}
