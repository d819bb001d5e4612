/*
 * CommonRes response wrapping a single SaleSellerApplyItem, which stays null until
 * setSellerApplyItem is called.
 */
package com.bravero.webser.mall.opt.sale;

import com.bravero.webser.commons.api.CommonRes;

public class SaleSellerApplyItemRes extends CommonRes {
    private SaleSellerApplyItem sellerApplyItem;

    public SaleSellerApplyItem getSellerApplyItem() {
        return sellerApplyItem;
    }

    public void setSellerApplyItem(SaleSellerApplyItem sellerApplyItem) {
        this.sellerApplyItem = sellerApplyItem;
    }
}
