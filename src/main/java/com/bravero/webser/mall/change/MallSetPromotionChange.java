/*
 * Converts a set promotion and its nested list of promotion items between entity form and coupon
 * api form. Each direction copies the fourteen scalar fields one to one. It then rebuilds the item
 * list by passing each element to MallSetPromotionItemChange, so the item mapping rules live in
 * that class. Null input gives null at both the promotion and the item level.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.item.entity.MallSetPromotionEntity;
import com.bravero.webser.mall.item.entity.MallSetPromotionItemEntity;
import com.bravero.webser.mall.opt.coupons.MallSetPromotion;
import com.bravero.webser.mall.opt.coupons.MallSetPromotionItem;

import java.util.ArrayList;
import java.util.List;

public class MallSetPromotionChange {
    public static MallSetPromotion toMallSetPromotion(MallSetPromotionEntity mallSetPromotionEntity){
        if(mallSetPromotionEntity==null) return null;
        MallSetPromotion object=new MallSetPromotion();
        object.setId(mallSetPromotionEntity.getId());
        object.setType(mallSetPromotionEntity.getType());
        object.setStatus(mallSetPromotionEntity.getStatus());
        object.setTitle(mallSetPromotionEntity.getTitle());
        object.setDes(mallSetPromotionEntity.getDes());
        object.setUseDes(mallSetPromotionEntity.getUseDes());
        object.setBelong(mallSetPromotionEntity.getBelong());
        object.setLimitDay(mallSetPromotionEntity.getLimitDay());
        object.setAddTime(mallSetPromotionEntity.getAddTime());
        object.setUpdateTime(mallSetPromotionEntity.getUpdateTime());
        object.setStartTime(mallSetPromotionEntity.getStartTime());
        object.setEndTime(mallSetPromotionEntity.getEndTime());
        object.setOptId(mallSetPromotionEntity.getOptId());
        object.setSetId(mallSetPromotionEntity.getSetId());
        // A null item list stays null instead of becoming an empty list, so callers can still tell
        // missing items from no items. An empty list gives a new empty list.
        List<MallSetPromotionItemEntity> mallSetPromotionItemEntityList = mallSetPromotionEntity.getPromotionItems();
        if(mallSetPromotionItemEntityList==null){
            object.setPromotionItems(null);
        }else{
            // Elements are converted in their original order. A null element becomes a null entry
            // because the item converter returns null, so a list of three with one null still has
            // three entries.
            List<MallSetPromotionItem> list=new ArrayList<>();
            for(MallSetPromotionItemEntity mallSetPromotionItemEntity:mallSetPromotionItemEntityList){
                final MallSetPromotionItem mallSetPromotionItem = MallSetPromotionItemChange.toMallSetPromotionItem(mallSetPromotionItemEntity);
                list.add(mallSetPromotionItem);
            }
            object.setPromotionItems(list);
        }
        return object;
    }

    public static MallSetPromotionEntity toMallSetPromotionEntity(MallSetPromotion mallSetPromotion){
        if(mallSetPromotion==null) return null;
        MallSetPromotionEntity object=new MallSetPromotionEntity();
        object.setId(mallSetPromotion.getId());
        object.setType(mallSetPromotion.getType());
        object.setStatus(mallSetPromotion.getStatus());
        object.setTitle(mallSetPromotion.getTitle());
        object.setDes(mallSetPromotion.getDes());
        object.setUseDes(mallSetPromotion.getUseDes());
        object.setBelong(mallSetPromotion.getBelong());
        object.setLimitDay(mallSetPromotion.getLimitDay());
        object.setAddTime(mallSetPromotion.getAddTime());
        object.setUpdateTime(mallSetPromotion.getUpdateTime());
        object.setStartTime(mallSetPromotion.getStartTime());
        object.setEndTime(mallSetPromotion.getEndTime());
        object.setOptId(mallSetPromotion.getOptId());
        object.setSetId(mallSetPromotion.getSetId());
        // Handles null and empty lists the same way as toMallSetPromotion, so converting to an
        // entity and back keeps a null item list null.
        List<MallSetPromotionItem> mallSetPromotionItemList = mallSetPromotion.getPromotionItems();
        if(mallSetPromotionItemList==null){
            object.setPromotionItems(null);
        }else{
            List<MallSetPromotionItemEntity> list=new ArrayList<>();
            for(MallSetPromotionItem mallSetPromotionItem:mallSetPromotionItemList){
                // Each item goes through MallSetPromotionItemChange, which copies nine fields. The
                // result is a new ArrayList, so adding to or removing from it does not change the
                // source promotion's list.
                final MallSetPromotionItemEntity mallSetPromotionItemEntity = MallSetPromotionItemChange.toMallSetPromotionItemEntity(mallSetPromotionItem);
                list.add(mallSetPromotionItemEntity);
            }
            object.setPromotionItems(list);
        }
        return object;
    }
}
