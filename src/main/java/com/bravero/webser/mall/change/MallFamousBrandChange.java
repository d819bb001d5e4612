/*
 * Converts featured brand entries between MallFamousBrand and MallFamousBrandEntity in both
 * directions. It copies brandid, status, fid, order, name, url, banner and des. A null input
 * returns null. No nested converter is called, so banner moves across as the same value the getter
 * returns.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.api.MallFamousBrand;
import com.bravero.webser.mall.item.entity.MallFamousBrandEntity;

/**
 * 知名品牌
 */
public class MallFamousBrandChange {

    /**
     * Builds a new MallFamousBrand. order is copied, not renumbered, so callers that sort by it
     * see the stored values.
     */
    public static MallFamousBrand toMallFamousBrand(MallFamousBrandEntity mallFamousBrandEntity) {
        if (mallFamousBrandEntity == null)
            return null;
        MallFamousBrand mallFamousBrand = new MallFamousBrand();
        mallFamousBrand.setBrandid(mallFamousBrandEntity.getBrandid());
        mallFamousBrand.setStatus(mallFamousBrandEntity.getStatus());
        mallFamousBrand.setFid(mallFamousBrandEntity.getFid());
        mallFamousBrand.setOrder(mallFamousBrandEntity.getOrder());
        mallFamousBrand.setName(mallFamousBrandEntity.getName());
        mallFamousBrand.setUrl(mallFamousBrandEntity.getUrl());
        mallFamousBrand.setBanner(mallFamousBrandEntity.getBanner());
        mallFamousBrand.setDes(mallFamousBrandEntity.getDes());
        return mallFamousBrand;
    }

    /**
     * Mirror of toMallFamousBrand. Both methods must list the same eight fields, or a value is
     * lost in one direction.
     */
    public static MallFamousBrandEntity toMallFamousBrandEntity(MallFamousBrand mallFamousBrand) {
        if (mallFamousBrand == null)
            return null;
        MallFamousBrandEntity mallFamousBrandEntity = new MallFamousBrandEntity();
        mallFamousBrandEntity.setBrandid(mallFamousBrand.getBrandid());
        mallFamousBrandEntity.setStatus(mallFamousBrand.getStatus());
        mallFamousBrandEntity.setFid(mallFamousBrand.getFid());
        mallFamousBrandEntity.setOrder(mallFamousBrand.getOrder());
        mallFamousBrandEntity.setName(mallFamousBrand.getName());
        mallFamousBrandEntity.setUrl(mallFamousBrand.getUrl());
        mallFamousBrandEntity.setBanner(mallFamousBrand.getBanner());
        mallFamousBrandEntity.setDes(mallFamousBrand.getDes());
        return mallFamousBrandEntity;
    }

}
