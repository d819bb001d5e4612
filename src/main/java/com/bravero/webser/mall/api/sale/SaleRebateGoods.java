/*
 * Groups MallGoods under one full-rebate model together with a SaleCartRebateTip. A list of these
 * forms each seller's entry in SaleSellerGoods. Serializing it needs all three member types to be
 * serializable too.
 */
package com.bravero.webser.mall.api.sale;

import com.dw.btime.dto.mall.MallFullRebateModel;
import com.dw.btime.dto.mall.MallGoods;

import java.io.Serializable;
import java.util.List;

public class SaleRebateGoods implements Serializable {
	private MallFullRebateModel rebate;
	private List<MallGoods> goodsList;
	private SaleCartRebateTip tip;
	
	public MallFullRebateModel getRebate() {
		return rebate;
	}
	public void setRebate(MallFullRebateModel rebate) {
		this.rebate = rebate;
	}
	public List<MallGoods> getGoodsList() {
		return goodsList;
	}
	public void setGoodsList(List<MallGoods> goodsList) {
		this.goodsList = goodsList;
	}
	public SaleCartRebateTip getTip() {
		return tip;
	}
	public void setTip(SaleCartRebateTip tip) {
		this.tip = tip;
	}
	
}
