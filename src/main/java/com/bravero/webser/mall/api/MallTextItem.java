/*
 * Serializable holder for a url and two Integer values w and h; each stays null until its setter
 * is called.
 */
package com.bravero.webser.mall.api;

import java.io.Serializable;

public class MallTextItem implements Serializable {

	private String url;

	private Integer w;

	private Integer h;

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setW(Integer w) {
		this.w = w;
	}

	public Integer getW() {
		return w;
	}

	public void setH(Integer h) {
		this.h = h;
	}

	public Integer getH() {
		return h;
	}
}
