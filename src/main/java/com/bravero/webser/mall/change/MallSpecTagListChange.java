/*
 * Converts a wrapped list of spec tags between entity and api form. Each method builds a new list,
 * converts every element in order through MallSpecTagChange and stores the result on a new
 * wrapper. It returns null only when the wrapper itself is null.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.api.MallSpecTag;
import com.bravero.webser.mall.api.MallSpecTagList;
import com.bravero.webser.mall.item.entity.MallSpecTagEntity;
import com.bravero.webser.mall.item.entity.MallSpecTagListEntity;

import java.util.ArrayList;
import java.util.List;

public class MallSpecTagListChange {
    public static MallSpecTagList toMallSpecTagList(MallSpecTagListEntity mallSpecTagListEntity){
        if(mallSpecTagListEntity==null) return null;
        MallSpecTagList object=new MallSpecTagList();
        // The inner list must be non-null, because the loop reads it with no check. A null
        // element, unlike the list, maps to a null entry, and an empty list gives an empty result.
        List<MallSpecTagEntity> mallSpecTagEntityList = mallSpecTagListEntity.getList();
        List<MallSpecTag> list=new ArrayList<>();
        for(MallSpecTagEntity mallSpecTagEntity:mallSpecTagEntityList){
            final MallSpecTag mallSpecTag = MallSpecTagChange.toMallSpecTag(mallSpecTagEntity);
            list.add(mallSpecTag);
        }
        object.setList(list);
        return object;
    }

    public static MallSpecTagListEntity toMallSpecTagListEntity(MallSpecTagList mallSpecTagList){
        if(mallSpecTagList==null) return null;
        MallSpecTagListEntity object=new MallSpecTagListEntity();
        // Follows the same rule as the other direction: the inner list is required to be non-null,
        // and its elements keep their order.
        List<MallSpecTag> mallSpecTags = mallSpecTagList.getList();
        List<MallSpecTagEntity> list=new ArrayList<>();
        for(MallSpecTag mallSpecTag:mallSpecTags){
            final MallSpecTagEntity mallSpecTagEntity = MallSpecTagChange.toMallSpecTagEntity(mallSpecTag);
            list.add(mallSpecTagEntity);
        }
        object.setList(list);
        return object;
    }
}
