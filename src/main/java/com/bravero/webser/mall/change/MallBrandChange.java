/*
 * Converts brands between MallBrand and MallBrandEntity. It copies brandid, name, des, avatar and
 * url directly and delegates the nested country to CountryItemChange. A null brand returns null.
 */
package com.bravero.webser.mall.change;

import com.dw.btime.dto.mall.MallBrand;
import com.bravero.webser.mall.item.entity.MallBrandEntity;

/**
 * 商品品牌
 */
public class MallBrandChange {

    public static MallBrand toMallBrand(MallBrandEntity mallBrandEntity)
    {
        if (mallBrandEntity == null)
            return null;
        MallBrand mallBrand = new MallBrand();
        mallBrand.setBrandid(mallBrandEntity.getBrandid());
        mallBrand.setName(mallBrandEntity.getName());
        mallBrand.setDes(mallBrandEntity.getDes());
        mallBrand.setAvatar(mallBrandEntity.getAvatar());
        mallBrand.setUrl(mallBrandEntity.getUrl());
        // The country goes through CountryItemChange rather than being assigned directly, because
        // the two brand classes hold different country types. A null country stays null through
        // that converter's guard.
        mallBrand.setCountry(CountryItemChange.toCountryItem(mallBrandEntity.getCountry()));
        return mallBrand;
    }

    public static MallBrandEntity toMallBrandEntity(MallBrand mallBrand)
    {
        if (mallBrand == null)
            return null;
        MallBrandEntity mallBrandEntity = new MallBrandEntity();
        mallBrandEntity.setBrandid(mallBrand.getBrandid());
        mallBrandEntity.setName(mallBrand.getName());
        mallBrandEntity.setDes(mallBrand.getDes());
        mallBrandEntity.setAvatar(mallBrand.getAvatar());
        mallBrandEntity.setUrl(mallBrand.getUrl());
        // Same nested conversion in reverse, from CountryItem back to CountryItemEntity.
        mallBrandEntity.setCountry(CountryItemChange.toCountryItemEntity(mallBrand.getCountry()));
        return mallBrandEntity;
    }

}
