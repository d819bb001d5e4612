/*
 * Copies a single set promotion item between its entity form and its coupon api form, nine fields
 * each way, with null in giving null out. MallSetPromotionChange calls these methods once per
 * element of a promotion's item list, so a null element there becomes a null entry.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.item.entity.MallSetPromotionItemEntity;
import com.bravero.webser.mall.opt.coupons.MallSetPromotionItem;

public class MallSetPromotionItemChange {
    /**
     * Builds a new MallSetPromotionItem from the entity one field at a time. Values such as fee,
     * condition and totalCount pass through as they are, with no defaults and no checks.
     */
    public static MallSetPromotionItem toMallSetPromotionItem(MallSetPromotionItemEntity mallSetPromotionItemEntity){
        if(mallSetPromotionItemEntity==null) return null;
        MallSetPromotionItem object=new MallSetPromotionItem();
        object.setId(mallSetPromotionItemEntity.getId());
        object.setCid(mallSetPromotionItemEntity.getCid());
        object.setCondition(mallSetPromotionItemEntity.getCondition());
        object.setFee(mallSetPromotionItemEntity.getFee());
        object.setTotalCount(mallSetPromotionItemEntity.getTotalCount());
        object.setBelong(mallSetPromotionItemEntity.getBelong());
        object.setAddTime(mallSetPromotionItemEntity.getAddTime());
        object.setUpdateTime(mallSetPromotionItemEntity.getUpdateTime());
        object.setMid(mallSetPromotionItemEntity.getMid());

        return object;
    }

    /**
     * Exact reverse of toMallSetPromotionItem. Both methods must list the same fields, or one is
     * lost on a round trip.
     */
    public static MallSetPromotionItemEntity toMallSetPromotionItemEntity(MallSetPromotionItem mallSetPromotionItem){
        if(mallSetPromotionItem==null) return null;
        MallSetPromotionItemEntity object=new MallSetPromotionItemEntity();
        object.setId(mallSetPromotionItem.getId());
        object.setCid(mallSetPromotionItem.getCid());
        object.setCondition(mallSetPromotionItem.getCondition());
        object.setFee(mallSetPromotionItem.getFee());
        object.setTotalCount(mallSetPromotionItem.getTotalCount());
        object.setBelong(mallSetPromotionItem.getBelong());
        object.setAddTime(mallSetPromotionItem.getAddTime());
        object.setUpdateTime(mallSetPromotionItem.getUpdateTime());
        object.setMid(mallSetPromotionItem.getMid());

        return object;
    }
}
