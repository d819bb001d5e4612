/*
 * Describes one overlay image as a picture string, a list of PromotionOverlayImageClickData and an
 * Integer tag. It is Serializable, and all three fields are null until set.
 */
package com.bravero.webser.promotion.opt;

import java.io.Serializable;
import java.util.List;

public class PromotionOverlayImageData implements Serializable{
	
	private static final long serialVersionUID = 8383154314148359237L;
	
	private String picture;
	/**
	 * Holds a list, so one image can carry several click entries or none; an empty list and null
	 * are both allowed.
	 */
	private List<PromotionOverlayImageClickData> clickDatas;
	private Integer tag;
	
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public List<PromotionOverlayImageClickData> getClickDatas() {
		return clickDatas;
	}
	public void setClickDatas(List<PromotionOverlayImageClickData> clickDatas) {
		this.clickDatas = clickDatas;
	}
	public Integer getTag() {
		return tag;
	}
	public void setTag(Integer tag) {
		this.tag = tag;
	}
	
}
