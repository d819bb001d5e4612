/*
 * Converts a mall set between its stored entity form and its api form, field by field, in both
 * directions. The two methods mirror each other: each returns a new object and maps null input to
 * null, so a round trip keeps the same eight fields.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.api.MallSet;
import com.bravero.webser.mall.item.entity.MallSetEntity;

public class MallSetChange {
    /**
     * Returns null for null input rather than an empty MallSet, so callers have to check the
     * result before using it.
     */
    public static MallSet toMallSet(MallSetEntity mallSetEntity){
        if(mallSetEntity==null) return null;
        MallSet object=new MallSet();
        object.setSetid(mallSetEntity.getSetid());
        object.setName(mallSetEntity.getName());
        object.setStatus(mallSetEntity.getStatus());
        object.setBanner(mallSetEntity.getBanner());
        object.setTitle(mallSetEntity.getTitle());
        object.setShortDes(mallSetEntity.getShortDes());
        object.setBannerUrl(mallSetEntity.getBannerUrl());
        object.setType(mallSetEntity.getType());

        return object;
    }

    /**
     * Lists the same eight fields as toMallSet; a field added to only one of the two methods is
     * dropped on the way through.
     */
    public static MallSetEntity toMallSetEntity(MallSet mallSet){
        if(mallSet==null) return null;
        MallSetEntity object=new MallSetEntity();
        object.setSetid(mallSet.getSetid());
        object.setName(mallSet.getName());
        object.setStatus(mallSet.getStatus());
        object.setBanner(mallSet.getBanner());
        object.setTitle(mallSet.getTitle());
        object.setShortDes(mallSet.getShortDes());
        object.setBannerUrl(mallSet.getBannerUrl());
        object.setType(mallSet.getType());

        return object;
    }
}
