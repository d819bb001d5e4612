/*
 * Converts one item image between its entity form and its DTO form in both directions, copying its
 * seven fields unchanged.
 */
package com.bravero.webser.mall.change;

import com.dw.btime.dto.mall.MallItemImg;
import com.bravero.webser.mall.item.entity.MallItemImgEntity;

public class MallItemImgChange {
	
	/**
	 * A null image gives null. This is why a null entry in an image list stays null after the list
	 * loops in MallItemDataChange and MallItemDetailDataChange.
	 */
	public static MallItemImg toMallItemImg(MallItemImgEntity entity){
		if(entity == null)
			return null;
		MallItemImg itemImg = new MallItemImg();
		itemImg.setId(entity.getId());
		itemImg.setNumIId(entity.getNumIId());
		itemImg.setType(entity.getType());
		itemImg.setFid(entity.getFid());
		itemImg.setUrl(entity.getUrl());
		itemImg.setOrder(entity.getOrder());
		itemImg.setStatus(entity.getStatus());
		return itemImg;
	}
	
	/**
	 * Reverses toMallItemImg, using the same null rule.
	 */
	public static MallItemImgEntity toMallItemImgEntity(MallItemImg itemImg){
		if(itemImg == null)
			return null;
		MallItemImgEntity entity = new MallItemImgEntity();
		entity.setId(itemImg.getId());
		entity.setNumIId(itemImg.getNumIId());
		entity.setType(itemImg.getType());
		entity.setFid(itemImg.getFid());
		entity.setUrl(itemImg.getUrl());
		entity.setOrder(itemImg.getOrder());
		entity.setStatus(itemImg.getStatus());
		return entity;
	}
	
}
