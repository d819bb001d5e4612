/*
 * Converts country and region records between CountryItemData and CountryItemDataEntity, copying
 * id, name, picture, pictureUrl and status. Unlike CountryItemChange, this form carries pictureUrl
 * and status as well, so the two converters are not interchangeable.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.item.entity.CountryItemDataEntity;
import com.bravero.webser.mall.opt.sale.CountryItemData;

/**
 * 国家、地区数据类
 */
public class CountryItemDataChange {

    /**
     * Returns null for null input. picture and pictureUrl are copied independently, and neither is
     * derived from the other.
     */
    public static CountryItemData toCountryItemData(CountryItemDataEntity countryItemDataEntity) {
        if (countryItemDataEntity == null)
            return null;
        CountryItemData countryItemData = new CountryItemData();
        countryItemData.setId(countryItemDataEntity.getId());
        countryItemData.setName(countryItemDataEntity.getName());
        countryItemData.setPicture(countryItemDataEntity.getPicture());
        countryItemData.setPictureUrl(countryItemDataEntity.getPictureUrl());
        countryItemData.setStatus(countryItemDataEntity.getStatus());
        return countryItemData;
    }

    /**
     * Reverse of toCountryItemData with the same five fields, so a round trip keeps all of them.
     */
    public static CountryItemDataEntity toCountryItemDataEntity(CountryItemData countryItemData) {
        if (countryItemData == null)
            return null;
        CountryItemDataEntity countryItemDataEntity = new CountryItemDataEntity();
        countryItemDataEntity.setId(countryItemData.getId());
        countryItemDataEntity.setName(countryItemData.getName());
        countryItemDataEntity.setPicture(countryItemData.getPicture());
        countryItemDataEntity.setPictureUrl(countryItemData.getPictureUrl());
        countryItemDataEntity.setStatus(countryItemData.getStatus());
        return countryItemDataEntity;
    }

}
