/*
 * Response wrapper built on CommonRes that carries one AdRankPost, which stays null until
 * setAdRankPost is called.
 */
package com.bravero.webser.event.operation;

import com.bravero.webser.commons.api.CommonRes;

public class AdRankPostRes extends CommonRes {

	private AdRankPost adRankPost;

	public AdRankPost getAdRankPost() {
		return adRankPost;
	}

	public void setAdRankPost(AdRankPost adRankPost) {
		this.adRankPost = adRankPost;
	}
}
