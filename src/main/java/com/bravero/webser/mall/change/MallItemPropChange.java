/*
 * Maps a mall item property between its entity and the MallItemProp transfer object, copying the
 * same nine fields in each direction with no conversion; null in gives null out.
 */
package com.bravero.webser.mall.change;

import com.dw.btime.dto.mall.MallItemProp;
import com.bravero.webser.mall.item.entity.MallItemPropEntity;

public class MallItemPropChange {
	/**
	 * No field is validated or defaulted, so a property with unset fields converts to an object
	 * with the same fields unset.
	 */
	public static MallItemProp toMallItemProp(MallItemPropEntity entity) {
		if (entity == null) {
			return null;
		}
		
		MallItemProp item = new MallItemProp();
		item.setName(entity.getName());
		item.setValue(entity.getValue());
		item.setType(entity.getType());
		item.setId(entity.getId());
		item.setFather(entity.getFather());
		item.setFid(entity.getFid());
		item.setUrl(entity.getUrl());
		item.setOrder(entity.getOrder());
		item.setSid(entity.getSid());
		return item;
	}
	
	/**
	 * Mirror of toMallItemProp; both methods must list the same fields.
	 */
	public static MallItemPropEntity toMallItemPropEntity(MallItemProp item) {
		if (item == null) {
			return null;
		}
		
		MallItemPropEntity entity = new MallItemPropEntity();
		entity.setName(item.getName());
		entity.setValue(item.getValue());
		entity.setType(item.getType());
		entity.setId(item.getId());
		entity.setFather(item.getFather());
		entity.setFid(item.getFid());
		entity.setUrl(item.getUrl());
		entity.setOrder(item.getOrder());
		entity.setSid(item.getSid());
		return entity;
	}
}
