/*
 * Maps a set item between its entity and business object forms, copying setid, numIId, title,
 * order and status, and returns null for null input.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.item.entity.MallOptSetItemEntity;
import com.bravero.webser.mall.opt.MallOptSetItem;

/**
 * Has two static converters and no state; they mirror each other field for field.
 */
public class MallOptSetItemChange {

	/**
	 * 转BO
	 */
	public static MallOptSetItem toMallOptSetItem(MallOptSetItemEntity en){
		// A null entity returns null, so a business object is built only for a present record.
		if(en == null){
			return null;
		}
		MallOptSetItem mallSetItem = new MallOptSetItem();
		mallSetItem.setSetid(en.getSetid());
		mallSetItem.setNumIId(en.getNumIId());
		mallSetItem.setTitle(en.getTitle());
		mallSetItem.setOrder(en.getOrder());
		mallSetItem.setStatus(en.getStatus());
		return mallSetItem;
	}
	
	/**
	 * 转模型
	 */
	public static MallOptSetItemEntity toMallOptSetItemEntity(MallOptSetItem mallSetItem){
		// Copies the same five fields back into a new entity; null input returns null.
		if(mallSetItem == null){
			return null;
		}
		MallOptSetItemEntity en = new MallOptSetItemEntity();
		en.setSetid(mallSetItem.getSetid());
		en.setNumIId(mallSetItem.getNumIId());
		en.setTitle(mallSetItem.getTitle());
		en.setOrder(mallSetItem.getOrder());
		en.setStatus(mallSetItem.getStatus());
		return en;
	}
}
