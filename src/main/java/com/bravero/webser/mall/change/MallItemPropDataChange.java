/*
 * Converts a tree of property data nodes between entity and MallItemPropData form. Each node's id,
 * name and url are copied, and its child list is rebuilt by recursing into every child, so the
 * tree keeps its shape in both directions.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.api.MallItemPropData;
import com.bravero.webser.mall.item.entity.MallItemPropDataEntity;

import java.util.ArrayList;
import java.util.List;

public class MallItemPropDataChange {
	public static MallItemPropData toMallItemPropData(MallItemPropDataEntity entity) {
		if (entity == null) {
			return null;
		}
		
		MallItemPropData data = new MallItemPropData();
		data.setId(entity.getId());
		data.setName(entity.getName());
		data.setUrl(entity.getUrl());
		List<MallItemPropDataEntity> entityList = entity.getList();
		// A null child list stays null instead of becoming empty, so a node without a list stays
		// apart from one with an empty list.
		if (entityList == null) {
			data.setList(null);
		} else {
			List<MallItemPropData> dataList = new ArrayList<MallItemPropData>();
			// Children go through this same method, so the new list keeps the input's order and
			// length, and a null element maps to a null entry.
			for (MallItemPropDataEntity de : entityList) {
				dataList.add(toMallItemPropData(de));
			}
			data.setList(dataList);
		}
		return data;
	}
	
	public static MallItemPropDataEntity toMallItemPropDataEntity(MallItemPropData data) {
		if (data == null) {
			return null;
		}
		
		MallItemPropDataEntity entity = new MallItemPropDataEntity();
		entity.setId(data.getId());
		entity.setName(data.getName());
		entity.setUrl(data.getUrl());
		List<MallItemPropData> dataList = data.getList();
		if (dataList == null) {
			entity.setList(null);
		} else {
			List<MallItemPropDataEntity> entityList = new ArrayList<MallItemPropDataEntity>();
			// Same recursion as in toMallItemPropData, in the entity direction.
			for (MallItemPropData d : dataList) {
				entityList.add(toMallItemPropDataEntity(d));
			}
			entity.setList(entityList);
		}
		return entity;
	}
}
