/*
 * Converts a brand record between its entity and the MallOptFamousBrand transfer object, copying
 * the same fifteen fields in each direction with no conversion. Paired values such as fid and
 * fidUrl, or icon and iconUrl, are copied independently, so neither is derived from the other
 * here. A null input gives null.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.item.entity.MallOptFamousBrandEntity;
import com.bravero.webser.mall.opt.MallOptFamousBrand;

public class MallOptFamousBrandChange {
	/**
	 * Each field is assigned straight from the entity's getter, so order and sortType are passed
	 * on unchanged rather than given a default.
	 */
	public static MallOptFamousBrand toMallOptFamousBrand(MallOptFamousBrandEntity entity) {
		if (entity == null) {
			return null;
		}
		
		MallOptFamousBrand data = new MallOptFamousBrand();
		data.setFidUrl(entity.getFidUrl());
		data.setIcon(entity.getIcon());
		data.setIconUrl(entity.getIconUrl());
		data.setEname(entity.getEname());
		data.setAddTime(entity.getAddTime());
		data.setUpdateTime(entity.getUpdateTime());
		data.setBrandid(entity.getBrandid());
		data.setStatus(entity.getStatus());
		data.setFid(entity.getFid());
		data.setOrder(entity.getOrder());
		data.setName(entity.getName());
		data.setUrl(entity.getUrl());
		data.setBanner(entity.getBanner());
		data.setDes(entity.getDes());
		data.setSortType(entity.getSortType());
		return data;
	}
	
	public static MallOptFamousBrandEntity toMallOptFamousBrandEntity(MallOptFamousBrand data) {
		if (data == null) {
			return null;
		}
		
		MallOptFamousBrandEntity entity = new MallOptFamousBrandEntity();
		entity.setFidUrl(data.getFidUrl());
		entity.setIcon(data.getIcon());
		entity.setIconUrl(data.getIconUrl());
		entity.setEname(data.getEname());
		entity.setAddTime(data.getAddTime());
		entity.setUpdateTime(data.getUpdateTime());
		entity.setBrandid(data.getBrandid());
		entity.setStatus(data.getStatus());
		entity.setFid(data.getFid());
		entity.setOrder(data.getOrder());
		entity.setName(data.getName());
		entity.setUrl(data.getUrl());
		entity.setBanner(data.getBanner());
		entity.setDes(data.getDes());
		entity.setSortType(data.getSortType());
		return entity;
	}
}
