/*
 * Wraps a list of template sets and a total count as a response built on CommonRes.
 */
package com.bravero.img;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

/**
 *虫极BTIOS素材服务
 *
 *模台素材返回参数
 *
 **/

public class ImgPageSetListRes extends CommonRes {
	
	private List<ImgPageSet> imgPageSets;
	/**
	 * Set independently of the list; nothing here keeps it equal to the list's size.
	 */
	private Integer total;
	
	public List<ImgPageSet> getImgPageSets() {
		return imgPageSets;
	}
	public void setImgPageSets(List<ImgPageSet> imgPageSets) {
		this.imgPageSets = imgPageSets;
	}
	public Integer getTotal() {
		return total;
	}
	public void setTotal(Integer total) {
		this.total = total;
	}
	
	

}
