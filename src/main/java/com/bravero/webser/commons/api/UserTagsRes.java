/*
 * Response that extends CommonRes with a UserTags payload, null until set.
 */
package com.bravero.webser.commons.api;

public class UserTagsRes extends CommonRes {
	
	private UserTags tags;

	public UserTags getTags() {
		return tags;
	}

	public void setTags(UserTags tags) {
		this.tags = tags;
	}

	
}
