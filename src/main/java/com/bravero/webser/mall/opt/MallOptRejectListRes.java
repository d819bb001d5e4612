/*
 * Response extending CommonRes that carries one list of MallOptReject; the caller's list reference
 * is stored and returned as is.
 */
package com.bravero.webser.mall.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class MallOptRejectListRes extends CommonRes {
	
	private List<MallOptReject> list;

	public List<MallOptReject> getList() {
		return list;
	}

	public void setList(List<MallOptReject> list) {
		this.list = list;
	}
	

}
