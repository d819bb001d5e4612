/*
 * Card that holds a list of goods entries on top of the shared ParentingBaseCard fields, and its
 * setter stores the list reference it is given.
 */
package com.dw.btime.dto.parenting;

import java.util.List;

public class ParentingGoodsCard extends ParentingBaseCard{

    private List<ParentingGoods> goods;

    public List<ParentingGoods> getGoods() {
        return goods;
    }

    public void setGoods(List<ParentingGoods> goods) {
        this.goods = goods;
    }
}
