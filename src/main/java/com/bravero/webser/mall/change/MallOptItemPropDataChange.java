/*
 * Converts a property tree between its entity and opt data forms, copying five scalar fields and
 * rebuilding the child list by recursion. Both directions keep a null child list as null and an
 * empty one as empty, so a round trip keeps that difference.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.item.entity.MallOptItemPropDataEntity;
import com.bravero.webser.mall.opt.MallOptItemPropData;

import java.util.ArrayList;
import java.util.List;

public class MallOptItemPropDataChange {

	/**
	 * Each child is converted by a call to this same method. For example, a node with two children
	 * that each hold one child makes five calls in all: the root, two children and two
	 * grandchildren. Recursion depth equals the nesting depth of the tree, and a null child
	 * becomes a null entry in the result.
	 */
	public static MallOptItemPropData toMallOptItemPropData(MallOptItemPropDataEntity en) {
		if(en == null){
			return null;
		}
		MallOptItemPropData data = new MallOptItemPropData();
		data.setNumIId(en.getNumIId());
		data.setId(en.getId());
		data.setName(en.getName());
		data.setUrl(en.getUrl());
		data.setFid(en.getFid());
		
		List<MallOptItemPropDataEntity> entityList = en.getList();
		if(entityList == null){
			data.setList(null);
		}else{
			List<MallOptItemPropData> mallEntityList = new ArrayList<MallOptItemPropData>();
			for(MallOptItemPropDataEntity enItem : entityList){
				MallOptItemPropData mallEntity = toMallOptItemPropData(enItem);
				mallEntityList.add(mallEntity);
			}
			data.setList(mallEntityList);
		}
		return data;
	}
	
	/**
	 * Walks the tree the same way in the other direction: it copies five fields, rebuilds children
	 * by recursion in their original order and keeps a null list as null.
	 */
	public static MallOptItemPropDataEntity toMallOptItemPropDataEntity(MallOptItemPropData data) {
		if(data == null){
			return null;
		}
		MallOptItemPropDataEntity en = new MallOptItemPropDataEntity();
		en.setNumIId(data.getNumIId());
		en.setId(data.getId());
		en.setName(data.getName());
		en.setUrl(data.getUrl());
		en.setFid(data.getFid());
		
		List<MallOptItemPropData> mallEntityList = data.getList();
		if(mallEntityList == null){
			en.setList(null);
		}else{
			List<MallOptItemPropDataEntity> entityList = new ArrayList<MallOptItemPropDataEntity>();
			for(MallOptItemPropData mallEntity : mallEntityList){
				MallOptItemPropDataEntity enItem = toMallOptItemPropDataEntity(mallEntity);
				entityList.add(enItem);
			}
			en.setList(entityList);
		}
		
		return en;
	}
}
