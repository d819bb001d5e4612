/*
 * Converts buyer showcase entries between MallItemBuyerTrail and MallItemBuyerTrailEntity, copying
 * title, des and url. A null input returns null.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.api.MallItemBuyerTrail;
import com.bravero.webser.mall.item.entity.MallItemBuyerTrailEntity;

/**
 * 达人晒单数据
 */
public class MallItemBuyerTrailChange {

    /**
     * Builds a new MallItemBuyerTrail each time. Any field beyond these three is not carried
     * across.
     */
    public static MallItemBuyerTrail toMallItemBuyerTrail(MallItemBuyerTrailEntity mallItemBuyerTrailEntity) {
        if (mallItemBuyerTrailEntity == null)
            return null;
        MallItemBuyerTrail mallItemBuyerTrail = new MallItemBuyerTrail();
        mallItemBuyerTrail.setTitle(mallItemBuyerTrailEntity.getTitle());
        mallItemBuyerTrail.setDes(mallItemBuyerTrailEntity.getDes());
        mallItemBuyerTrail.setUrl(mallItemBuyerTrailEntity.getUrl());
        return mallItemBuyerTrail;
    }

    /**
     * Mirror of toMallItemBuyerTrail with the same three fields.
     */
    public static MallItemBuyerTrailEntity toMallItemBuyerTrailEntity(MallItemBuyerTrail mallItemBuyerTrail) {
        if (mallItemBuyerTrail == null)
            return null;
        MallItemBuyerTrailEntity mallItemBuyerTrailEntity = new MallItemBuyerTrailEntity();
        mallItemBuyerTrailEntity.setTitle(mallItemBuyerTrail.getTitle());
        mallItemBuyerTrailEntity.setDes(mallItemBuyerTrail.getDes());
        mallItemBuyerTrailEntity.setUrl(mallItemBuyerTrail.getUrl());
        return mallItemBuyerTrailEntity;
    }

}
