/*
 * CommonRes response with a list of SaleSellerApply and a separate total. Nothing here keeps total
 * equal to the list size, so the caller sets each one.
 */
package com.bravero.webser.mall.opt.sale;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SaleSellerApplyListRes extends CommonRes{
    private List<SaleSellerApply> sellerApplies;

    private Integer total;

    public List<SaleSellerApply> getSellerApplies() {
        return sellerApplies;
    }

    public void setSellerApplies(List<SaleSellerApply> sellerApplies) {
        this.sellerApplies = sellerApplies;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
