/*
 * Response wrapper built on CommonRes that carries one Festival2018Post, which stays null until
 * setPost is called.
 */
package com.bravero.webser.event.operation;

import com.bravero.webser.commons.api.CommonRes;

public class Festival2018PostRes extends CommonRes {

	private Festival2018Post post;

	public Festival2018Post getPost() {
		return post;
	}

	public void setPost(Festival2018Post post) {
		this.post = post;
	}

}
