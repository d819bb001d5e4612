/*
 * Converts a spec tag between entity and api form, copying only its name and code in each
 * direction and returning null for null input. MallSpecTagListChange uses both methods for every
 * list element.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.api.MallSpecTag;
import com.bravero.webser.mall.item.entity.MallSpecTagEntity;

public class MallSpecTagChange {
    public static MallSpecTag toMallSpecTag(MallSpecTagEntity mallSpecTagEntity){
        if(mallSpecTagEntity==null) return null;
        MallSpecTag object=new MallSpecTag();
        object.setName(mallSpecTagEntity.getName());
        object.setCode(mallSpecTagEntity.getCode());

        return object;
    }

    public static MallSpecTagEntity toMallSpecTagEntity(MallSpecTag mallSpecTag){
        if(mallSpecTag==null) return null;
        MallSpecTagEntity object=new MallSpecTagEntity();
        object.setName(mallSpecTag.getName());
        object.setCode(mallSpecTag.getCode());

        return object;
    }
}
