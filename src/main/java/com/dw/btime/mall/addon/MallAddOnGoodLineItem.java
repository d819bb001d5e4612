/*
 * One grid row of two goods; either side may be null and is then hidden.
 */
package com.dw.btime.mall.addon;

import com.dw.btime.view.BaseItem;

/**
 * 商品行数据
 */
public class MallAddOnGoodLineItem extends BaseItem {
    public MallAddOnGoodItem leftGoodItem;
    public MallAddOnGoodItem rightGoodItem;

    public MallAddOnGoodLineItem(int itemType) {
        super(itemType);
    }
}
