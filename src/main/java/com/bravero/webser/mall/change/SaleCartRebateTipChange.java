/*
 * Converts a cart rebate tip, made of a tag, a text and a url, between entity and api form. It
 * copies the three fields each way and returns null for null input.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.api.sale.SaleCartRebateTip;
import com.bravero.webser.mall.item.entity.SaleCartRebateTipEntity;

public class SaleCartRebateTipChange {
    public static SaleCartRebateTip toSaleCartRebateTip(SaleCartRebateTipEntity saleCartRebateTipEntity){
        if(saleCartRebateTipEntity==null) return null;
        SaleCartRebateTip object=new SaleCartRebateTip();
        object.setTag(saleCartRebateTipEntity.getTag());
        object.setText(saleCartRebateTipEntity.getText());
        // The url is copied as a plain value, with no format check and no rewriting.
        object.setUrl(saleCartRebateTipEntity.getUrl());

        return object;
    }

    public static SaleCartRebateTipEntity toSaleCartRebateTipEntity(SaleCartRebateTip saleCartRebateTip){
        if(saleCartRebateTip==null) return null;
        SaleCartRebateTipEntity object=new SaleCartRebateTipEntity();
        object.setTag(saleCartRebateTip.getTag());
        object.setText(saleCartRebateTip.getText());
        object.setUrl(saleCartRebateTip.getUrl());

        return object;
    }
}
