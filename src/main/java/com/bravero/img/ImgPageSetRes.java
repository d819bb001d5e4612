/*
 * Wraps one template set as a response built on CommonRes; the set is null until assigned.
 */
package com.bravero.img;

import com.bravero.webser.commons.api.CommonRes;

/**
 *虫极BTIOS素材服务
 *
 *单个模板返回参数
 *
 **/

public class ImgPageSetRes extends CommonRes {
	
	private ImgPageSet imgPageSet;

	public ImgPageSet getImgPageSet() {
		return imgPageSet;
	}

	public void setImgPageSet(ImgPageSet imgPageSet) {
		this.imgPageSet = imgPageSet;
	}
	
	

}
