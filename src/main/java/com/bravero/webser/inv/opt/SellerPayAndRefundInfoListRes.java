/*
 * Response holding a list of SellerPayAndRefundInfo entries over CommonRes. The list has no
 * default, so it is null until setInfos is called.
 */
package com.bravero.webser.inv.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SellerPayAndRefundInfoListRes extends CommonRes {
	private List<SellerPayAndRefundInfo> infos;

	public List<SellerPayAndRefundInfo> getInfos() {
		return infos;
	}

	public void setInfos(List<SellerPayAndRefundInfo> infos) {
		this.infos = infos;
	}
}
