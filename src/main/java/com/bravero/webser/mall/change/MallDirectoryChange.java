/*
 * Converts mall section directory nodes between MallDirectory and MallDirectoryEntity. It copies
 * eleven fields, including the did and parentDid links that form the tree. A null input returns
 * null. banner, brand, coupons and mallSetIds are assigned straight from getter to setter, unlike
 * MallBrandChange, which sends its nested country through a converter.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.api.MallDirectory;
import com.bravero.webser.mall.item.entity.MallDirectoryEntity;

/**
 * 商城专区项目管理结点
 */
public class MallDirectoryChange {

    /**
     * Tree links are copied as they are. A node whose parentDid points at a missing did converts
     * without any error.
     */
    public static MallDirectory toMallDirectory(MallDirectoryEntity mallDirectoryEntity) {
        if (mallDirectoryEntity == null)
            return null;
        MallDirectory mallDirectory = new MallDirectory();
        mallDirectory.setDid(mallDirectoryEntity.getDid());
        mallDirectory.setParentDid(mallDirectoryEntity.getParentDid());
        mallDirectory.setType(mallDirectoryEntity.getType());
        mallDirectory.setName(mallDirectoryEntity.getName());
        mallDirectory.setIsParent(mallDirectoryEntity.getIsParent());
        mallDirectory.setStatus(mallDirectoryEntity.getStatus());
        mallDirectory.setOrder(mallDirectoryEntity.getOrder());
        mallDirectory.setBanner(mallDirectoryEntity.getBanner());
        // Because no banner or brand converter is called, both directory classes must declare the
        // same types for these fields.
        mallDirectory.setBrand(mallDirectoryEntity.getBrand());
        mallDirectory.setCoupons(mallDirectoryEntity.getCoupons());
        mallDirectory.setMallSetIds(mallDirectoryEntity.getMallSetIds());
        return mallDirectory;
    }

    /**
     * Reverse of toMallDirectory with the same eleven fields, so a round trip keeps the tree
     * shape.
     */
    public static MallDirectoryEntity toMallDirectoryEntity(MallDirectory mallDirectory) {
        if (mallDirectory == null)
            return null;
        MallDirectoryEntity mallDirectoryEntity = new MallDirectoryEntity();
        mallDirectoryEntity.setDid(mallDirectory.getDid());
        mallDirectoryEntity.setParentDid(mallDirectory.getParentDid());
        mallDirectoryEntity.setType(mallDirectory.getType());
        mallDirectoryEntity.setName(mallDirectory.getName());
        mallDirectoryEntity.setIsParent(mallDirectory.getIsParent());
        mallDirectoryEntity.setStatus(mallDirectory.getStatus());
        mallDirectoryEntity.setOrder(mallDirectory.getOrder());
        mallDirectoryEntity.setBanner(mallDirectory.getBanner());
        mallDirectoryEntity.setBrand(mallDirectory.getBrand());
        mallDirectoryEntity.setCoupons(mallDirectory.getCoupons());
        mallDirectoryEntity.setMallSetIds(mallDirectory.getMallSetIds());
        return mallDirectoryEntity;
    }

}
