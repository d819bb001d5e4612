/*
 * Pairs one MallSeller with that seller's goods grouped into SaleRebateGoods; SaleCartRes holds a
 * list of these. Both fields start null.
 */
package com.bravero.webser.mall.api.sale;

import com.dw.btime.dto.mall.MallSeller;

import java.io.Serializable;
import java.util.List;

public class SaleSellerGoods implements Serializable {
	private MallSeller seller;
	private List<SaleRebateGoods> rebateGoodsList;
	
	public List<SaleRebateGoods> getRebateGoodsList() {
		return rebateGoodsList;
	}
	public void setRebateGoodsList(List<SaleRebateGoods> rebateGoodsList) {
		this.rebateGoodsList = rebateGoodsList;
	}
	public MallSeller getSeller() {
		return seller;
	}
	public void setSeller(MallSeller seller) {
		this.seller = seller;
	}
}
