/*
 * Converts the extra record for an item, identified by numIId, between its entity form and its
 * operational form in both directions. Both methods copy all sixteen fields unchanged. The
 * all-time counters and their recent counterparts are separate fields, and neither is derived from
 * the other here.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.item.entity.MallItemExtraEntity;
import com.bravero.webser.mall.opt.MallItemExtra;

public class MallItemExtraChange {
	
	/**
	 * Returns null for null input. Otherwise it builds a new object and copies each field across
	 * with no conversion or range check.
	 */
	public static MallItemExtra toMallItemExtra(MallItemExtraEntity entity) {
		
		if(entity == null) {
			return null;
		}
		MallItemExtra itemExtra = new MallItemExtra();
		itemExtra.setNumIId(entity.getNumIId());
		itemExtra.setStartMonth(entity.getStartMonth());
		itemExtra.setEndMonth(entity.getEndMonth());
		itemExtra.setGender(entity.getGender());
		itemExtra.setOrder(entity.getOrder());
		itemExtra.setUpdateTime(entity.getUpdateTime());
		// The post, view and click counters are copied one to one. A recent value may differ from
		// its all-time value, and no relation between them is enforced.
		itemExtra.setPostNum(entity.getPostNum());
		itemExtra.setPostViewUv(entity.getPostViewUv());
		itemExtra.setViewUv(entity.getViewUv());
		itemExtra.setClickUv(entity.getClickUv());
		itemExtra.setRecentPostNum(entity.getRecentPostNum());
		itemExtra.setRecentPostViewUv(entity.getRecentPostViewUv());
		itemExtra.setRecentViewUv(entity.getRecentViewUv());
		itemExtra.setRecentClickUv(entity.getRecentClickUv());
		itemExtra.setRecentPostSaleVol(entity.getRecentPostSaleVol());
		itemExtra.setPostSaleVol(entity.getPostSaleVol());
		return itemExtra;
	} 
	
	/**
	 * Reverses toMallItemExtra with the same null rule, copying the same sixteen fields in the
	 * same order.
	 */
	public static MallItemExtraEntity toMallItemExtraEntity(MallItemExtra itemExtra) {

		if(itemExtra == null) {
			return null;
		}
		MallItemExtraEntity entity = new MallItemExtraEntity();
		entity.setNumIId(itemExtra.getNumIId());
		entity.setStartMonth(itemExtra.getStartMonth());
		entity.setEndMonth(itemExtra.getEndMonth());
		entity.setGender(itemExtra.getGender());
		entity.setOrder(itemExtra.getOrder());
		entity.setUpdateTime(itemExtra.getUpdateTime());
		entity.setPostNum(itemExtra.getPostNum());
		entity.setPostViewUv(itemExtra.getPostViewUv());
		entity.setViewUv(itemExtra.getViewUv());
		entity.setClickUv(itemExtra.getClickUv());
		entity.setRecentPostNum(itemExtra.getRecentPostNum());
		entity.setRecentPostViewUv(itemExtra.getRecentPostViewUv());
		entity.setRecentViewUv(itemExtra.getRecentViewUv());
		entity.setRecentClickUv(itemExtra.getRecentClickUv());
		entity.setRecentPostSaleVol(itemExtra.getRecentPostSaleVol());
		entity.setPostSaleVol(itemExtra.getPostSaleVol());
		return entity;
	}
 
}
