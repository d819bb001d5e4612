/*
 * Converts sale shipping info between entity and api form, copying id, country, ship address and
 * picture each way, with null mapping to null.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.api.sale.SaleShipInfo;
import com.bravero.webser.mall.item.entity.SaleShipInfoEntity;

public class SaleShipInfoChange {
    public static SaleShipInfo toSaleShipInfo(SaleShipInfoEntity saleShipInfoEntity){
        if(saleShipInfoEntity==null) return null;
        SaleShipInfo object=new SaleShipInfo();
        object.setId(saleShipInfoEntity.getId());
        object.setCountry(saleShipInfoEntity.getCountry());
        // This converter carries no status field, unlike SaleShipInfoDataChange, which copies the
        // same four fields plus status.
        object.setShipAddress(saleShipInfoEntity.getShipAddress());
        object.setPicture(saleShipInfoEntity.getPicture());

        return object;
    }

    public static SaleShipInfoEntity toSaleShipInfoEntity(SaleShipInfo saleShipInfo){
        if(saleShipInfo==null) return null;
        SaleShipInfoEntity object=new SaleShipInfoEntity();
        object.setId(saleShipInfo.getId());
        object.setCountry(saleShipInfo.getCountry());
        object.setShipAddress(saleShipInfo.getShipAddress());
        object.setPicture(saleShipInfo.getPicture());

        return object;
    }
}
