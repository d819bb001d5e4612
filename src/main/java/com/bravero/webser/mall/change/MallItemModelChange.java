/*
 * Converts a mall item model between its stored entity form and the MallItemModel transfer object,
 * in either direction, by copying the same set of fields through each type's getters and setters.
 * The two static methods hold no state and mirror each other, so a field added to one direction
 * must also be added to the other, or a round trip through both will drop it. A null input gives
 * null rather than an empty object.
 */
package com.bravero.webser.mall.change;

import com.dw.btime.dto.mall.MallItemModel;
import com.bravero.webser.mall.item.entity.MallItemModelEntity;

public class MallItemModelChange {
	/**
	 * Builds the transfer object from an entity. Each field is assigned straight from its getter
	 * with no conversion or defaulting, so prices, quantities, status and timestamps pass through
	 * exactly as stored.
	 */
	public static MallItemModel toMallItemModel(MallItemModelEntity entity) {
		if (entity == null) {
			return null;
		}
		
		MallItemModel data = new MallItemModel();
		data.setKey(entity.getKey());
		data.setMid(entity.getMid());
		data.setNumIId(entity.getNumIId());
		data.setOutIId(entity.getOutIId());
		data.setSkuId(entity.getSkuId());
		data.setPropSet(entity.getPropSet());
		data.setHoldQuantity(entity.getHoldQuantity());
		data.setQuantity(entity.getQuantity());
		data.setPurchasePrice(entity.getPurchasePrice());
		data.setPrice(entity.getPrice());
		data.setPricePro(entity.getPricePro());
		data.setCreateTime(entity.getCreateTime());
		data.setUpdateTime(entity.getUpdateTime());
		data.setStatus(entity.getStatus());
		data.setTemplates(entity.getTemplates());
		data.setUrl(entity.getUrl());
		data.setFid(entity.getFid());
		data.setThumbFileData(entity.getThumbFileData());
		data.setLinkModels(entity.getLinkModels());
		data.setSalePrice(entity.getSalePrice());
		data.setSaleQuantity(entity.getSaleQuantity());
		data.setSalePurchase(entity.getSalePurchase());
		return data;
	}
	
	/**
	 * Reverse of toMallItemModel: it fills a new entity from the same twenty-two fields, in the
	 * same order.
	 */
	public static MallItemModelEntity toMallItemModelEntity(MallItemModel data) {
		if (data == null) {
			return null;
		}
		
		MallItemModelEntity entity = new MallItemModelEntity();
		entity.setKey(data.getKey());
		entity.setMid(data.getMid());
		entity.setNumIId(data.getNumIId());
		entity.setOutIId(data.getOutIId());
		entity.setSkuId(data.getSkuId());
		entity.setPropSet(data.getPropSet());
		entity.setHoldQuantity(data.getHoldQuantity());
		entity.setQuantity(data.getQuantity());
		entity.setPurchasePrice(data.getPurchasePrice());
		entity.setPrice(data.getPrice());
		entity.setPricePro(data.getPricePro());
		entity.setCreateTime(data.getCreateTime());
		entity.setUpdateTime(data.getUpdateTime());
		entity.setStatus(data.getStatus());
		entity.setTemplates(data.getTemplates());
		entity.setUrl(data.getUrl());
		entity.setFid(data.getFid());
		entity.setThumbFileData(data.getThumbFileData());
		entity.setLinkModels(data.getLinkModels());
		entity.setSalePrice(data.getSalePrice());
		entity.setSaleQuantity(data.getSaleQuantity());
		entity.setSalePurchase(data.getSalePurchase());
		return entity;
	}
}
