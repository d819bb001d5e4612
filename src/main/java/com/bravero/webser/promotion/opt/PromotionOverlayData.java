/*
 * Serializable wrapper for an overlay made of a list of PromotionOverlayImageData; the getter
 * returns the same list the setter stored, null until set.
 */
package com.bravero.webser.promotion.opt;

import java.io.Serializable;
import java.util.List;

public class PromotionOverlayData implements Serializable{
	
	private static final long serialVersionUID = 5577800044132431492L;
	
	private List<PromotionOverlayImageData> imageDatas;

	public List<PromotionOverlayImageData> getImageDatas() {
		return imageDatas;
	}

	public void setImageDatas(List<PromotionOverlayImageData> imageDatas) {
		this.imageDatas = imageDatas;
	}
	
	
}
