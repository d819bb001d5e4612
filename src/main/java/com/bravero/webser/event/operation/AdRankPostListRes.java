/*
 * Response wrapper built on CommonRes that carries a list of AdRankPost, which stays null until
 * setPosts is called.
 */
package com.bravero.webser.event.operation;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class AdRankPostListRes extends CommonRes {
	
	private List<AdRankPost> posts;

	public List<AdRankPost> getPosts() {
		return posts;
	}

	public void setPosts(List<AdRankPost> posts) {
		this.posts = posts;
	}

}
