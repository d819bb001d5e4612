/*
 * Response object that adds a count and a list of PayAccountDailySumInfo records to CommonRes;
 * both are set independently, so nothing here keeps the count equal to the list size or guards
 * against null.
 */
package com.bravero.webser.statis.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class PayAccountDailySumInfoListRes extends CommonRes{
	private Integer count;
	private List<PayAccountDailySumInfo> infos;

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public List<PayAccountDailySumInfo> getInfos() {
		return infos;
	}

	public void setInfos(List<PayAccountDailySumInfo> infos) {
		this.infos = infos;
	}
}
