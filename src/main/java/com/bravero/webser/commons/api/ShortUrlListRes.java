/*
 * Response object adding a list of ShortUrlRes entries and a count to CommonRes.
 */
package com.bravero.webser.commons.api;

import java.util.List;

public class ShortUrlListRes extends CommonRes {

	/**
	 * Package-private, so same-package code can reach it without the accessors.
	 */
	List<ShortUrlRes> shortUrlListRes;
	/**
	 * Set independently of the list, not derived from its size.
	 */
	private Integer count;

	public List<ShortUrlRes> getShortUrlListRes() {
		return shortUrlListRes;
	}

	public void setShortUrlListRes(List<ShortUrlRes> shortUrlListRes) {
		this.shortUrlListRes = shortUrlListRes;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

}
