/*
 * CommonRes response pairing one SaleSellerApply with one SaleScheduleItem. The two fields are set
 * independently, so either may be null when a caller fills only one.
 */
package com.bravero.webser.mall.opt.sale;

import com.bravero.webser.commons.api.CommonRes;

public class SaleSellerApplyExtraRes extends CommonRes{
    private SaleSellerApply saleSellerApply;

    private SaleScheduleItem saleScheduleItem;

    public SaleSellerApply getSaleSellerApply() {
        return saleSellerApply;
    }

    public void setSaleSellerApply(SaleSellerApply saleSellerApply) {
        this.saleSellerApply = saleSellerApply;
    }

    public SaleScheduleItem getSaleScheduleItem() {
        return saleScheduleItem;
    }

    public void setSaleScheduleItem(SaleScheduleItem saleScheduleItem) {
        this.saleScheduleItem = saleScheduleItem;
    }
}
