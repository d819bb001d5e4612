/*
 * Converts shipping info data between entity form and sale api form, copying id, country, picture,
 * ship address and status each way, with null giving null. It carries the same four fields as
 * SaleShipInfoChange plus status.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.item.entity.SaleShipInfoDataEntity;
import com.bravero.webser.mall.opt.sale.SaleShipInfoData;

public class SaleShipInfoDataChange {
    public static SaleShipInfoData toSaleShipInfoData(SaleShipInfoDataEntity saleShipInfoDataEntity){
        if(saleShipInfoDataEntity==null) return null;
        SaleShipInfoData object=new SaleShipInfoData();
        object.setId(saleShipInfoDataEntity.getId());
        object.setCountry(saleShipInfoDataEntity.getCountry());
        object.setPicture(saleShipInfoDataEntity.getPicture());
        object.setShipAddress(saleShipInfoDataEntity.getShipAddress());
        // Status is copied as it is; the converter does not filter or change it.
        object.setStatus(saleShipInfoDataEntity.getStatus());

        return object;
    }

    public static SaleShipInfoDataEntity toSaleShipInfoDataEntity(SaleShipInfoData saleShipInfoData){
        if(saleShipInfoData==null) return null;
        SaleShipInfoDataEntity object=new SaleShipInfoDataEntity();
        object.setId(saleShipInfoData.getId());
        object.setCountry(saleShipInfoData.getCountry());
        object.setPicture(saleShipInfoData.getPicture());
        object.setShipAddress(saleShipInfoData.getShipAddress());
        object.setStatus(saleShipInfoData.getStatus());

        return object;
    }
}
