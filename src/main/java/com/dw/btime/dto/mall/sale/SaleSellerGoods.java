/*
 * Pairs a MallSeller with its list of SaleRebateGoods and a SaleCartBarTip. SaleCartRes keeps a
 * list of these in its sellerGoodsList field. The getters return the stored references, so edits
 * to the returned list change this object.
 */
package com.dw.btime.dto.mall.sale;

import com.dw.btime.dto.mall.MallSeller;

import java.io.Serializable;
import java.util.List;

public class SaleSellerGoods implements Serializable {
    private MallSeller seller;
    /**
     * Each entry holds its own rebate and goods list. An empty or null list simply means no groups
     * for this seller.
     */
    private List<SaleRebateGoods> rebateGoodsList;
    private SaleCartBarTip barTip;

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

    public SaleCartBarTip getBarTip() {
        return barTip;
    }

    public void setBarTip(SaleCartBarTip barTip) {
        this.barTip = barTip;
    }
}
