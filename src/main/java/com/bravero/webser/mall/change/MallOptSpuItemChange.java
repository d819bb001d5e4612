/*
 * Maps an SPU item link between its entity and opt forms by copying spuId, numIId, addTime and
 * updateTime each way, and returns null for null input.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.item.entity.MallOptSpuItemEntity;
import com.bravero.webser.mall.opt.MallOptSpuItem;

public class MallOptSpuItemChange {

	/**
	 * The timestamps are passed on as the getters return them. Nothing is checked, so an
	 * updateTime earlier than addTime is carried over as is.
	 */
	public static MallOptSpuItem toMallOptSpuItem(MallOptSpuItemEntity en){
		if(en == null){
			return null;
		}
		MallOptSpuItem mallOptSpuItem = new MallOptSpuItem();
		mallOptSpuItem.setSpuId(en.getSpuId());
		mallOptSpuItem.setNumIId(en.getNumIId());
		mallOptSpuItem.setAddTime(en.getAddTime());
		mallOptSpuItem.setUpdateTime(en.getUpdateTime());
		return mallOptSpuItem;
	}
	
	/**
	 * Copies the same four fields in reverse into a new entity.
	 */
	public static MallOptSpuItemEntity toMallOptSpuItemEntity(MallOptSpuItem mallOptSpuItem){
		if(mallOptSpuItem == null){
			return null;
		}
		MallOptSpuItemEntity en = new MallOptSpuItemEntity();
		en.setSpuId(mallOptSpuItem.getSpuId());
		en.setNumIId(mallOptSpuItem.getNumIId());
		en.setAddTime(mallOptSpuItem.getAddTime());
		en.setUpdateTime(mallOptSpuItem.getUpdateTime());
		return en;
	}
}
