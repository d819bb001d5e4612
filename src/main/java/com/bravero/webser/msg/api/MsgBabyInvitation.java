/*
 * Serializable message payload for a baby invitation. It holds a link, the id of the sending user
 * and free text content.
 */
package com.bravero.webser.msg.api;

import java.io.Serializable;

public class MsgBabyInvitation implements Serializable {
	
	/**
	 * These fields have no access modifier, so other classes in this package can read and write
	 * them without the accessors.
	 */
	String qbb6Url;
	Long uidFrom;
	String content;

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getQbb6Url() {
		return qbb6Url;
	}
	public void setQbb6Url(String qbb6Url) {
		this.qbb6Url = qbb6Url;
	}
	public Long getUidFrom() {
		return uidFrom;
	}
	public void setUidFrom(Long uidFrom) {
		this.uidFrom = uidFrom;
	}

}
