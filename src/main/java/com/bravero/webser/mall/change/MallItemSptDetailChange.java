/*
 * Maps an item detail record between entity and MallItemSptDetail form, copying the ids, version,
 * operator uid, the detail, image and model data, and both timestamps in each direction. Nothing
 * is converted, so the version and timestamps come out exactly as they went in, and null maps to
 * null.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.item.entity.MallItemSptDetailEntity;
import com.bravero.webser.mall.opt.MallItemSptDetail;

public class MallItemSptDetailChange {
	public static MallItemSptDetail toMallItemSptDetail(MallItemSptDetailEntity entity) {
		if (entity == null) {
			return null;
		}
		
		MallItemSptDetail data = new MallItemSptDetail();
		data.setSptId(entity.getSptId());
		data.setNumIId(entity.getNumIId());
		data.setVersion(entity.getVersion());
		data.setOptUid(entity.getOptUid());
		data.setDetailData(entity.getDetailData());
		data.setImgsData(entity.getImgsData());
		data.setModelsData(entity.getModelsData());
		data.setCreateTime(entity.getCreateTime());
		data.setUpdateTime(entity.getUpdateTime());
		return data;
	}
	
	/**
	 * Reverse of toMallItemSptDetail over the same nine fields.
	 */
	public static MallItemSptDetailEntity toMallItemSptDetailEntity(MallItemSptDetail data) {
		if (data == null) {
			return null;
		}
		
		MallItemSptDetailEntity entity = new MallItemSptDetailEntity();
		entity.setSptId(data.getSptId());
		entity.setNumIId(data.getNumIId());
		entity.setVersion(data.getVersion());
		entity.setOptUid(data.getOptUid());
		entity.setDetailData(data.getDetailData());
		entity.setImgsData(data.getImgsData());
		entity.setModelsData(data.getModelsData());
		entity.setCreateTime(data.getCreateTime());
		entity.setUpdateTime(data.getUpdateTime());
		return entity;
	}
}
