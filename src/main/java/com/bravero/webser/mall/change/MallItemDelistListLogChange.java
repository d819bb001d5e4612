/*
 * Converts a delist/list log record between its entity form and its operational form in both
 * directions, copying its six fields unchanged.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.item.entity.MallItemDelistListLogEntity;
import com.bravero.webser.mall.opt.MallItemDelistListLog;

public class MallItemDelistListLogChange {
	
	/**
	 * Returns null for a null entity, unlike MallItemDataChange, which returns an empty object for
	 * null input.
	 */
	public static MallItemDelistListLog toMallItemDelistListLog(MallItemDelistListLogEntity entity) {
		
		if(entity == null) {
			return null;
		}
		MallItemDelistListLog log = new MallItemDelistListLog();
		log.setId(entity.getId());
		log.setOptUid(entity.getOptUid());
		log.setType(entity.getType());
		log.setNumIId(entity.getNumIId());
		log.setData(entity.getData());
		log.setCreateTime(entity.getCreateTime());
		return log;
	}
	
	/**
	 * Uses the same null rule in reverse. Every field, including id and createTime, is copied
	 * unchanged.
	 */
	public static MallItemDelistListLogEntity toMallItemDelistListLogEntity(MallItemDelistListLog log) {
		
		if(log == null) {
			return null;
		}
		MallItemDelistListLogEntity entity = new MallItemDelistListLogEntity();
		entity.setId(log.getId());
		entity.setOptUid(log.getOptUid());
		entity.setType(log.getType());
		entity.setNumIId(log.getNumIId());
		entity.setData(log.getData());
		entity.setCreateTime(log.getCreateTime());
		return entity;
	}
	
}
