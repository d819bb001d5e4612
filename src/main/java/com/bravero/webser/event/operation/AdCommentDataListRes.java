/*
 * Response wrapper built on CommonRes that returns a list of AdCommentData, which stays null until
 * setDatas is called.
 */
package com.bravero.webser.event.operation;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class AdCommentDataListRes extends CommonRes {
	
	private List<AdCommentData> datas;

	public List<AdCommentData> getDatas() {
		return datas;
	}

	public void setDatas(List<AdCommentData> datas) {
		this.datas = datas;
	}

}
