/*
 * Response listing SellerSettlementAccount entries, with an Integer total held apart from the
 * list.
 */
package com.bravero.webser.mall.api.seller;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SellerSettlementAccountListRes extends CommonRes{

	private List<SellerSettlementAccount> settlementAccounts;
	
	/**
	 * Not derived from settlementAccounts; callers set it, and it stays null if they do not.
	 */
	private Integer total;

	public List<SellerSettlementAccount> getSettlementAccounts() {
		return settlementAccounts;
	}

	public void setSettlementAccounts(List<SellerSettlementAccount> settlementAccounts) {
		this.settlementAccounts = settlementAccounts;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}
}
