/*
 * Converts a product spu between entity and api form, copying eight fields one to one in each
 * direction, including the sale volume and both timestamps. Null input gives null output, and each
 * call returns a new object.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.api.MallSpu;
import com.bravero.webser.mall.item.entity.MallSpuEntity;

public class MallSpuChange {
    public static MallSpu toMallSpu(MallSpuEntity mallSpuEntity){
        if(mallSpuEntity==null) return null;
        MallSpu object=new MallSpu();
        object.setSpuId(mallSpuEntity.getSpuId());
        object.setCid(mallSpuEntity.getCid());
        object.setBrandId(mallSpuEntity.getBrandId());
        object.setName(mallSpuEntity.getName());
        object.setStatus(mallSpuEntity.getStatus());
        object.setSaleVolume(mallSpuEntity.getSaleVolume());
        // Timestamps are passed through unchanged; this converter never sets or refreshes addTime
        // or updateTime itself.
        object.setAddTime(mallSpuEntity.getAddTime());
        object.setUpdateTime(mallSpuEntity.getUpdateTime());

        return object;
    }

    public static MallSpuEntity toMallSpuEntity(MallSpu mallSpu){
        if(mallSpu==null) return null;
        MallSpuEntity object=new MallSpuEntity();
        object.setSpuId(mallSpu.getSpuId());
        object.setCid(mallSpu.getCid());
        object.setBrandId(mallSpu.getBrandId());
        object.setName(mallSpu.getName());
        object.setStatus(mallSpu.getStatus());
        object.setSaleVolume(mallSpu.getSaleVolume());
        object.setAddTime(mallSpu.getAddTime());
        object.setUpdateTime(mallSpu.getUpdateTime());

        return object;
    }
}
