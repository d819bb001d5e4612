/*
 * CommonRes response carrying one SaleSellerApply on its own; SaleSellerApplyExtraRes adds a
 * SaleScheduleItem next to the same kind of object.
 */
package com.bravero.webser.mall.opt.sale;

import com.bravero.webser.commons.api.CommonRes;

public class SaleSellerApplyRes extends CommonRes{

    private SaleSellerApply saleSellerApply;

    public SaleSellerApply getSaleSellerApply() {
        return saleSellerApply;
    }

    public void setSaleSellerApply(SaleSellerApply saleSellerApply) {
        this.saleSellerApply = saleSellerApply;
    }
}
