/*
 * Converts the link between a tag and an item, given by numIId, tagid and order, between entity
 * and api form. It copies these three fields each way, and null gives null.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.api.MallTagItem;
import com.bravero.webser.mall.item.entity.MallTagItemEntity;

public class MallTagItemChange {
    public static MallTagItem toMallTagItem(MallTagItemEntity mallTagItemEntity){
        if(mallTagItemEntity==null) return null;
        MallTagItem object=new MallTagItem();
        object.setNumIId(mallTagItemEntity.getNumIId());
        object.setTagid(mallTagItemEntity.getTagid());
        // The order value is copied as it is; no sorting or renumbering happens here.
        object.setOrder(mallTagItemEntity.getOrder());

        return object;
    }

    public static MallTagItemEntity toMallTagItemEntity(MallTagItem mallTagItem){
        if(mallTagItem==null) return null;
        MallTagItemEntity object=new MallTagItemEntity();
        object.setNumIId(mallTagItem.getNumIId());
        object.setTagid(mallTagItem.getTagid());
        object.setOrder(mallTagItem.getOrder());

        return object;
    }
}
