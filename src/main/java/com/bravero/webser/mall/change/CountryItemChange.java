/*
 * Converts country entries between CountryItem and CountryItemEntity, copying id, name and
 * picture. A null input returns null. MallBrandChange calls both methods to convert a brand's
 * country.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.api.CountryItem;
import com.bravero.webser.mall.item.entity.CountryItemEntity;

/**
 * CountryItem数据类
 */
public class CountryItemChange {

    /**
     * The null guard lets MallBrandChange pass a brand's missing country straight through without
     * a check of its own.
     */
    public static CountryItem toCountryItem(CountryItemEntity countryItemEntity) {
        if (countryItemEntity == null)
            return null;
        CountryItem countryItem = new CountryItem();
        countryItem.setId(countryItemEntity.getId());
        countryItem.setName(countryItemEntity.getName());
        countryItem.setPicture(countryItemEntity.getPicture());
        return countryItem;
    }

    public static CountryItemEntity toCountryItemEntity(CountryItem countryItem) {
        if (countryItem == null)
            return null;
        CountryItemEntity countryItemEntity = new CountryItemEntity();
        countryItemEntity.setId(countryItem.getId());
        countryItemEntity.setName(countryItem.getName());
        countryItemEntity.setPicture(countryItem.getPicture());
        return countryItemEntity;
    }

}
