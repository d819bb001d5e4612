/*
 * Converts a mall tag between its entity form and the MallTag dto, copying six fields each way:
 * tagid, name, type, status, url and des. Null maps to null, and MallTagListChange relies on these
 * methods for each list element.
 */
package com.bravero.webser.mall.change;

import com.dw.btime.dto.mall.MallTag;
import com.bravero.webser.mall.item.entity.MallTagEntity;

public class MallTagChange {
    public static MallTag toMallTag(MallTagEntity mallTagEntity){
        if(mallTagEntity==null) return null;
        MallTag object=new MallTag();
        object.setTagid(mallTagEntity.getTagid());
        object.setName(mallTagEntity.getName());
        object.setType(mallTagEntity.getType());
        object.setStatus(mallTagEntity.getStatus());
        object.setUrl(mallTagEntity.getUrl());
        object.setDes(mallTagEntity.getDes());

        return object;
    }

    public static MallTagEntity toMallTagEntity(MallTag mallTag){
        // Returns null rather than an empty entity, so a null tag inside a list stays a null entry
        // after conversion.
        if(mallTag==null) return null;
        MallTagEntity object=new MallTagEntity();
        object.setTagid(mallTag.getTagid());
        object.setName(mallTag.getName());
        object.setType(mallTag.getType());
        object.setStatus(mallTag.getStatus());
        object.setUrl(mallTag.getUrl());
        object.setDes(mallTag.getDes());

        return object;
    }
}
