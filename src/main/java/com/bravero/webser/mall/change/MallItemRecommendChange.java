/*
 * Converts a recommended mall item between its entity and the MallItemRecommend transfer object.
 * Plain fields such as title, prices, quantities and tags are copied directly. The tag list, spec
 * tag list, seckill data and custom text are each handed to their own converter class, so every
 * nested value is converted in the same direction as its parent. Both methods return null for a
 * null input, and they must list the same fields to keep a round trip lossless.
 */
package com.bravero.webser.mall.change;

import com.dw.btime.dto.mall.MallItemRecommend;
import com.bravero.webser.mall.item.entity.MallItemRecommendEntity;

public class MallItemRecommendChange {
	public static MallItemRecommend toMallItemRecommend(MallItemRecommendEntity entity) {
		if (entity == null) {
			return null;
		}
		
		MallItemRecommend data = new MallItemRecommend();
		data.setNumIId(entity.getNumIId());
		data.setTitle(entity.getTitle());
		data.setUrl(entity.getUrl());
		data.setSaleVolume(entity.getSaleVolume());
		data.setHoldQuantity(entity.getHoldQuantity());
		data.setQuantity(entity.getQuantity());
		data.setPrice(entity.getPrice());
		data.setPricePro(entity.getPricePro());
		data.setTags(entity.getTags());
		// Each nested converter used here is the to-transfer-object variant; its to-entity
		// counterpart appears at the same place in toMallItemRecommendEntity.
		data.setTagList(MallTagListChange.toMallTagList(entity.getTagList()));
		data.setSpecTagList(MallSpecTagListChange.toMallSpecTagList(entity.getSpecTagList()));
		data.setSecData(MallSeckillDataChange.toMallSeckillData(entity.getSecData()));
		data.setSaleState(entity.getSaleState());
		data.setCustom(entity.getCustom());
		data.setCusText(MallCustomTextChange.toMallCustomText(entity.getCusText()));
		data.setRecommondTags(entity.getRecommondTags());
		return data;
	}
	
	public static MallItemRecommendEntity toMallItemRecommendEntity(MallItemRecommend data) {
		if (data == null) {
			return null;
		}
		
		MallItemRecommendEntity entity = new MallItemRecommendEntity();
		entity.setNumIId(data.getNumIId());
		entity.setTitle(data.getTitle());
		entity.setUrl(data.getUrl());
		entity.setSaleVolume(data.getSaleVolume());
		entity.setHoldQuantity(data.getHoldQuantity());
		entity.setQuantity(data.getQuantity());
		entity.setPrice(data.getPrice());
		entity.setPricePro(data.getPricePro());
		entity.setTags(data.getTags());
		// Nested values go through the to-entity variants, matching the calls in
		// toMallItemRecommend one for one.
		entity.setTagList(MallTagListChange.toMallTagListEntity(data.getTagList()));
		entity.setSpecTagList(MallSpecTagListChange.toMallSpecTagListEntity(data.getSpecTagList()));
		entity.setSecData(MallSeckillDataChange.toMallSeckillDataEntity(data.getSecData()));
		entity.setSaleState(data.getSaleState());
		entity.setCustom(data.getCustom());
		entity.setCusText(MallCustomTextChange.toMallCustomTextEntity(data.getCusText()));
		entity.setRecommondTags(data.getRecommondTags());
		return entity;
	}
}
