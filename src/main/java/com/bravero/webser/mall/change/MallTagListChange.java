/*
 * Converts a wrapped list of mall tags between entity form and the MallTag dto list form. Each
 * direction makes a new list, converts every element in source order through MallTagChange and
 * sets the list on a new wrapper. Only a null wrapper yields null.
 */
package com.bravero.webser.mall.change;

import com.dw.btime.dto.mall.MallTag;
import com.bravero.webser.mall.api.MallTagList;
import com.bravero.webser.mall.item.entity.MallTagEntity;
import com.bravero.webser.mall.item.entity.MallTagListEntity;

import java.util.ArrayList;
import java.util.List;

public class MallTagListChange {
    public static MallTagList toMallTagList(MallTagListEntity mallTagListEntity){
        if(mallTagListEntity==null) return null;
        MallTagList object=new MallTagList();
        // The inner list is iterated with no check, so it has to be non-null. An empty list gives
        // an empty result, and null elements become null entries.
        List<MallTagEntity> mallTagEntityList = mallTagListEntity.getList();
        List<MallTag> list=new ArrayList<>();
        for(MallTagEntity mallTagEntity:mallTagEntityList){
            final MallTag mallTag = MallTagChange.toMallTag(mallTagEntity);
            list.add(mallTag);
        }
        object.setList(list);
        return object;
    }

    public static MallTagListEntity toMallTagListEntity(MallTagList mallTagList){
        if(mallTagList==null) return null;
        MallTagListEntity object=new MallTagListEntity();
        List<MallTag> mallTags = mallTagList.getList();
        List<MallTagEntity> list=new ArrayList<>();
        for(MallTag mallTag:mallTags){
            final MallTagEntity mallTagEntity = MallTagChange.toMallTagEntity(mallTag);
            list.add(mallTagEntity);
        }
        object.setList(list);
        return object;
    }
}
