/*
 * Response wrapper built on CommonRes that carries one EventPost, which stays null until setPost
 * is called.
 */
package com.bravero.webser.event.operation;

import com.bravero.webser.commons.api.CommonRes;

public class EventPostRes extends CommonRes {

	private EventPost post;

	public EventPost getPost() {
		return post;
	}

	public void setPost(EventPost post) {
		this.post = post;
	}

}
