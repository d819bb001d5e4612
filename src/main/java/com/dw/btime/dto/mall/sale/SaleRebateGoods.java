/*
 * Groups a list of MallGoods under one MallFullRebateModel together with a SaleCartRebateTip.
 * SaleSellerGoods holds a list of these, and SaleCartRes holds those in turn. The class stores
 * references only and does not check that the goods fit the rebate.
 */
package com.dw.btime.dto.mall.sale;

import com.bravero.webser.mall.api.sale.SaleCartRebateTip;
import com.dw.btime.dto.mall.MallFullRebateModel;
import com.dw.btime.dto.mall.MallGoods;

import java.io.Serializable;
import java.util.List;

public class SaleRebateGoods implements Serializable {
    private MallFullRebateModel rebate;
    /**
     * Returns and stores the caller's list reference, so later edits to that list show up here.
     */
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
