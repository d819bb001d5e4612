/*
 * Serializable holder for an Integer and three strings, read and written through plain accessors
 * without checks.
 */
package com.bravero.webser.community.api;

import java.io.Serializable;

public class PostShareTag implements Serializable{
	/**
	 * These fields have no access modifier, so other classes in this package can read or write
	 * them directly, bypassing the setters.
	 */
	Integer shareFrom;
	String postfix;
	String qbb6Url;
	String itemShareUrl;
	
	public Integer getShareFrom() {
		return shareFrom;
	}
	public void setShareFrom(Integer shareFrom) {
		this.shareFrom = shareFrom;
	}
	public String getPostfix() {
		return postfix;
	}
	public void setPostfix(String postfix) {
		this.postfix = postfix;
	}
	public String getQbb6Url() {
		return qbb6Url;
	}
	public void setQbb6Url(String qbb6Url) {
		this.qbb6Url = qbb6Url;
	}
	public String getItemShareUrl() {
		return itemShareUrl;
	}
	public void setItemShareUrl(String itemShareUrl) {
		this.itemShareUrl = itemShareUrl;
	}
}
