/*
 * Response that adds a list of ErpInfo to CommonRes; the list is null until setErpInfos stores the
 * caller's reference.
 */
package com.bravero.webser.mall.api.erp;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class ErpInfoListRes extends CommonRes {

	private List<ErpInfo> erpInfos;

	public List<ErpInfo> getErpInfos() {
		return erpInfos;
	}

	public void setErpInfos(List<ErpInfo> erpInfos) {
		this.erpInfos = erpInfos;
	}
}
