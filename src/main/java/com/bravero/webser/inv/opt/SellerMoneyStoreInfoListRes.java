/*
 * Response holding a list of SellerMoneyStoreInfo entries over CommonRes. The list has no default,
 * so it is null until setInfos is called.
 */
package com.bravero.webser.inv.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SellerMoneyStoreInfoListRes extends CommonRes{
	private List<SellerMoneyStoreInfo> infos;

	public List<SellerMoneyStoreInfo> getInfos() {
		return infos;
	}

	public void setInfos(List<SellerMoneyStoreInfo> infos) {
		this.infos = infos;
	}
}
