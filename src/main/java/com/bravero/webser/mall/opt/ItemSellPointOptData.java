/*
 * Extends ItemSellPointData with an item id, so sell-point data can be tied to a specific item.
 */
package com.bravero.webser.mall.opt;

import com.dw.btime.dto.mall.ItemSellPointData;

/**
 * 商品卖点数据实体类
 *
 */
public class ItemSellPointOptData extends ItemSellPointData{

    private Long numIId;
    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }
}
