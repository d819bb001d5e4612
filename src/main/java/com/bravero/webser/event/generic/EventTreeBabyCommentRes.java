/*
 * Response pairing one EventTreeBabyComment with a UserData on top of CommonRes.
 */
package com.bravero.webser.event.generic;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.user.api.UserData;

public class EventTreeBabyCommentRes extends CommonRes {
	private EventTreeBabyComment comment;
	
	/**
	 * Set apart from the comment, and nothing here links the two, so the caller must fill both to
	 * match.
	 */
	private UserData userData;

	public EventTreeBabyComment getComment() {
		return comment;
	}

	public void setComment(EventTreeBabyComment comment) {
		this.comment = comment;
	}

	public UserData getUserData() {
		return userData;
	}

	public void setUserData(UserData userData) {
		this.userData = userData;
	}
}
