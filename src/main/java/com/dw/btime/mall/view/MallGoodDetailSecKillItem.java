/*
 * Holds the flash-sale start, end and price taken from an item's sec data as a list item of the
 * given type. If the data or its sec part is null, all three fields stay null.
 */
package com.dw.btime.mall.view;

import com.bravero.webser.mall.api.MallItemData;
import com.dw.btime.view.Common;

import java.util.Date;

public class MallGoodDetailSecKillItem extends Common.Item {
    public Date seckillStart;
    public Date seckillEnd;
    public Long secKillPrice;

    public MallGoodDetailSecKillItem(int type, MallItemData mallItemData) {
        super(type);
        if (mallItemData != null && mallItemData.getSecData() != null) {
            seckillStart = mallItemData.getSecData().getSeckillStart();
            seckillEnd = mallItemData.getSecData().getSeckillEnd();
            secKillPrice = mallItemData.getSecData().getSecKillPrice();
        }
    }
}
