/*
 * Converts mall banners between MallBanner and MallBannerEntity in both directions. Each method
 * copies id, type, status, order, name, fid, url, data and des, and returns null when given null.
 * The two methods keep the same nine-field list, so a value survives a round trip only if it is
 * one of these fields.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.api.MallBanner;
import com.bravero.webser.mall.item.entity.MallBannerEntity;

/**
 * 商城banner信息
 */
public class MallBannerChange {

    /**
     * Builds a new MallBanner for each call. data is moved from getter to setter with no converter
     * in between, so both classes must declare compatible types for it.
     */
    public static MallBanner toMallBanner(MallBannerEntity mallBannerEntity) {
        if (mallBannerEntity == null)
            return null;
        MallBanner mallBanner = new MallBanner();
        mallBanner.setId(mallBannerEntity.getId());
        mallBanner.setType(mallBannerEntity.getType());
        mallBanner.setStatus(mallBannerEntity.getStatus());
        mallBanner.setOrder(mallBannerEntity.getOrder());
        mallBanner.setName(mallBannerEntity.getName());
        mallBanner.setFid(mallBannerEntity.getFid());
        mallBanner.setUrl(mallBannerEntity.getUrl());
        mallBanner.setData(mallBannerEntity.getData());
        mallBanner.setDes(mallBannerEntity.getDes());
        return mallBanner;
    }

    /**
     * Mirror of toMallBanner. A field added to only one direction is lost on the way back.
     */
    public static MallBannerEntity toMallBannerEntity(MallBanner mallBanner) {
        if (mallBanner == null)
            return null;
        MallBannerEntity mallBannerEntity = new MallBannerEntity();
        mallBannerEntity.setId(mallBanner.getId());
        mallBannerEntity.setType(mallBanner.getType());
        mallBannerEntity.setStatus(mallBanner.getStatus());
        mallBannerEntity.setOrder(mallBanner.getOrder());
        mallBannerEntity.setName(mallBanner.getName());
        mallBannerEntity.setFid(mallBanner.getFid());
        mallBannerEntity.setUrl(mallBanner.getUrl());
        mallBannerEntity.setData(mallBanner.getData());
        mallBannerEntity.setDes(mallBanner.getDes());
        return mallBannerEntity;
    }

}
