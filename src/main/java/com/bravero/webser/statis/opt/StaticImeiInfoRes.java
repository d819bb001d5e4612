/*
 * Response object that adds a count and a list of StaticImeiInfo records to CommonRes; the two
 * fields are set separately, and neither is checked against the other or for null.
 */
package com.bravero.webser.statis.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class StaticImeiInfoRes extends CommonRes{

	private Integer count;
	
	private List<StaticImeiInfo> infoList;
	
	
	public List<StaticImeiInfo> getInfoList() {
		return infoList;
	}
	public void setInfoList(List<StaticImeiInfo> infoList) {
		this.infoList = infoList;
	}
	public Integer getCount() {
		return count;
	}
	public void setCount(Integer count) {
		this.count = count;
	}
	
	
	
}
