/*
 * Returns the result of an item update on top of CommonRes, pairing the item details after the
 * update with the details held before it.
 */
package com.bravero.webser.mall.opt.seller;

import com.bravero.webser.commons.api.CommonRes;

/**
 * 商品更新返回结果类
 */
public class MallSellerItemDataRes  extends CommonRes {
    /**新商品信息*/
    private SellerItemDetail item;
    /**原商品信息*/
    private SellerItemDetail oldItem;

    public SellerItemDetail getItem() {
        return item;
    }

    public void setItem(SellerItemDetail item) {
        this.item = item;
    }

    public SellerItemDetail getOldItem() {
        return oldItem;
    }

    /**
     * Stores the reference as given, with no copy.
     */
    public void setOldItem(SellerItemDetail oldItem) {
        this.oldItem = oldItem;
    }
}
