/*
 * Converts a mall item between its entity form and its API data form, in both directions, one
 * field at a time. Scalar fields are passed straight across. Each list is rebuilt element by
 * element. Nested objects are handed to the matching converters in this package, such as
 * MallItemImgChange for images. The two methods mirror each other line for line, so a field added
 * to one direction needs a matching line in the other, or it is lost on a round trip.
 */
package com.bravero.webser.mall.change;

import com.bravero.webser.mall.api.MallItemData;
import com.dw.btime.dto.mall.MallItemImg;
import com.dw.btime.dto.mall.MallItemModel;
import com.bravero.webser.mall.api.MallItemPropData;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.bravero.webser.mall.item.entity.MallItemDataEntity;
import com.bravero.webser.mall.item.entity.MallItemImgEntity;
import com.bravero.webser.mall.item.entity.MallItemModelEntity;
import com.bravero.webser.mall.item.entity.MallItemPropDataEntity;
import com.bravero.webser.mall.item.entity.MallItemRecommendEntity;

import java.util.ArrayList;
import java.util.List;

public class MallItemDataChange {
	
	/**
	 * Builds the API form from an entity. A null entity gives a new, empty MallItemData rather
	 * than null, so callers can use the result without a null check. Every field of that object is
	 * left at its default.
	 */
	public static MallItemData toMallItemData(MallItemDataEntity entity){
		MallItemData itemData = new MallItemData();
		if(entity == null)
			return itemData;
		// Prices, times, quantities and text fields are copied as they are, with no conversion or
		// range check.
		itemData.setMinPrice(entity.getMinPrice());
		itemData.setNumIId(entity.getNumIId());
		itemData.setSecret(entity.getSecret());
		itemData.setTitle(entity.getTitle());
		itemData.setDesc(entity.getDesc());
		itemData.setIntro(entity.getIntro());
		itemData.setPostFee(entity.getPostFee());
		itemData.setCreateTime(entity.getCreateTime());
		itemData.setListTime(entity.getListTime());
		itemData.setDelistTime(entity.getDelistTime());
		itemData.setHoldQuantity(entity.getHoldQuantity());
		itemData.setQuantity(entity.getQuantity());
		itemData.setUrl(entity.getUrl());
		itemData.setPrice(entity.getPrice());
		itemData.setPricePro(entity.getPricePro());
		itemData.setSaleVolume(entity.getSaleVolume());
		itemData.setTags(entity.getTags());
		itemData.setStatus(entity.getStatus());
		// Every list here follows the same three-way rule. A null source list stays null, an empty
		// one becomes a new empty list, and otherwise each element is converted in order into a
		// freshly built list. For example, an entity holding two images yields a two-element list
		// in the same order. Because MallItemImgChange maps a null element to null, a null entry
		// in the source stays a null entry at the same position.
		List<MallItemImgEntity> itemImgEntities = entity.getItemImgs();
		if(itemImgEntities == null) {
			itemData.setItemImgs(null);
		} else {
			List<MallItemImg> itemImgs = new ArrayList<>();
			for(MallItemImgEntity itemImg : itemImgEntities) {
				itemImgs.add(MallItemImgChange.toMallItemImg(itemImg));
			}
			itemData.setItemImgs(itemImgs);
		}
		// Props and models follow the same rule as images. The output list is a new list object,
		// never the entity's own, so adding to or removing from it leaves the entity's list
		// untouched.
		List<MallItemPropDataEntity> propDataEntitys = entity.getProps();
		if(propDataEntitys == null) {
			itemData.setProps(null);
		} else {
			List<MallItemPropData> propDatas = new ArrayList<>();
			for(MallItemPropDataEntity propData : propDataEntitys) {
				propDatas.add(MallItemPropDataChange.toMallItemPropData(propData));
			}
			itemData.setProps(propDatas);
		}

		List<MallItemModelEntity> itemModelEntitys = entity.getModels();
		if(itemModelEntitys == null) {
			itemData.setModels(null);
		} else {
			List<MallItemModel> itemModels = new ArrayList<>();
			for(MallItemModelEntity itemModel : itemModelEntitys) {
				itemModels.add(MallItemModelChange.toMallItemModel(itemModel));
			}
			itemData.setModels(itemModels);
		}
		// Each single nested object goes through its own converter. What that converter returns
		// for a null input is decided there, not here.
		itemData.setSeller(MallSellerChange.toMallSeller(entity.getSeller()));
		itemData.setComment(MallItemCommentChange.toMallItemComment(entity.getComment()));
		itemData.setTagList(MallTagListChange.toMallTagList(entity.getTagList()));
		itemData.setGlobal(entity.getGlobal());
		// Recommends are typed as ArrayList on both sides, so the result is built as an ArrayList
		// to match the setter.
		ArrayList<MallItemRecommendEntity> recommendEntities = entity.getRecommends();
		if(recommendEntities == null) {
			itemData.setRecommends(null);
		} else {
			ArrayList<MallItemRecommend> recommends = new ArrayList<>();
			for(MallItemRecommendEntity recommendEntity : recommendEntities) {
				recommends.add(MallItemRecommendChange.toMallItemRecommend(recommendEntity));
			}
			itemData.setRecommends(recommends);
		}
		itemData.setSecData(MallSeckillDataChange.toMallSeckillData(entity.getSecData()));
		itemData.setStatus(entity.getStatus());
		itemData.setSaleTip(entity.getSaleTip());
		itemData.setIsLiked(entity.getIsLiked());
		itemData.setLimitCount(entity.getLimitCount());
		itemData.setQuantityTip(entity.getQuantityTip());
		itemData.setShowCount(entity.getShowCount());
		itemData.setRemark(entity.getRemark());
		itemData.setCustom(entity.getCustom());
		itemData.setInactiveId(entity.getInactiveId());
		itemData.setBrand(MallBrandChange.toMallBrand(entity.getBrand()));
		itemData.setShipInfo(SaleShipInfoChange.toSaleShipInfo(entity.getShipInfo()));
		itemData.setCartRebateTip(SaleCartRebateTipChange.toSaleCartRebateTip(entity.getCartRebateTip()));
		itemData.setRecommendTitle(entity.getRecommendTitle());
		itemData.setShowQuantity(entity.getShowQuantity());
		itemData.setDetailUrl(entity.getDetailUrl());
		itemData.setBuyerTrail(MallItemBuyerTrailChange.toMallItemBuyerTrail(entity.getBuyerTrail()));
		itemData.setShareUrl(entity.getShareUrl());
		itemData.setInnerUrl(entity.getInnerUrl());
		itemData.setRate(entity.getRate());
		itemData.setOrder(entity.getOrder());
		itemData.setCategory(CategoryOptChange.toCategoryOpt(entity.getCategory()));
		return itemData;
	}
	
	/**
	 * Builds the entity from the API form, reversing toMallItemData. A null input gives a new,
	 * empty entity rather than null, matching the forward direction.
	 */
	public static MallItemDataEntity toMallItemDataEntity(MallItemData data){
		MallItemDataEntity entity = new MallItemDataEntity();
		if(data == null)
			return entity;
		entity.setMinPrice(data.getMinPrice());
		entity.setNumIId(data.getNumIId());
		entity.setSecret(data.getSecret());
		entity.setTitle(data.getTitle());
		entity.setDesc(data.getDesc());
		entity.setIntro(data.getIntro());
		entity.setPostFee(data.getPostFee());
		entity.setCreateTime(data.getCreateTime());
		entity.setListTime(data.getListTime());
		entity.setDelistTime(data.getDelistTime());
		entity.setHoldQuantity(data.getHoldQuantity());
		entity.setQuantity(data.getQuantity());
		entity.setUrl(data.getUrl());
		entity.setPrice(data.getPrice());
		entity.setPricePro(data.getPricePro());
		entity.setSaleVolume(data.getSaleVolume());
		entity.setTags(data.getTags());
		entity.setStatus(data.getStatus());
		// Lists are rebuilt with the entity-side converters under the same rule: null stays null,
		// empty becomes empty, and elements keep their order.
		List<MallItemImg> itemImgs = data.getItemImgs();
		if(itemImgs == null) {
			entity.setItemImgs(null);
		} else {
			List<MallItemImgEntity> itemImgEntitys = new ArrayList<>();
			for(MallItemImg itemImg : itemImgs) {
				itemImgEntitys.add(MallItemImgChange.toMallItemImgEntity(itemImg));
			}
			entity.setItemImgs(itemImgEntitys);
		}
		List<MallItemPropData> propDatas = data.getProps();
		if(propDatas == null) {
			entity.setProps(null);
		} else {
			List<MallItemPropDataEntity> propDataEntitys = new ArrayList<>();
			for(MallItemPropData propData : propDatas) {
				propDataEntitys.add(MallItemPropDataChange.toMallItemPropDataEntity(propData));
			}
			entity.setProps(propDataEntitys);
		}

		List<MallItemModel> itemModels = data.getModels();
		if(itemModels == null) {
			entity.setModels(null);
		} else {
			List<MallItemModelEntity> itemModelEntitys = new ArrayList<>();
			for(MallItemModel itemModel : itemModels) {
				itemModelEntitys.add(MallItemModelChange.toMallItemModelEntity(itemModel));
			}
			entity.setModels(itemModelEntitys);
		}
		// Nested objects go through the to...Entity variant of each converter used in
		// toMallItemData, so the two directions pair up converter by converter.
		entity.setSeller(MallSellerChange.toMallSellerEntity(data.getSeller()));
		entity.setComment(MallItemCommentChange.toMallItemCommentEntity(data.getComment()));
		entity.setTagList(MallTagListChange.toMallTagListEntity(data.getTagList()));
		entity.setGlobal(data.getGlobal());
		// The ArrayList type is kept here as well, because the entity's recommends setter takes an
		// ArrayList.
		ArrayList<MallItemRecommend> recommends = data.getRecommends();
		if(recommends == null) {
			entity.setRecommends(null);
		} else {
			ArrayList<MallItemRecommendEntity> recommendEntitys = new ArrayList<>();
			for(MallItemRecommend recommend : recommends) {
				recommendEntitys.add(MallItemRecommendChange.toMallItemRecommendEntity(recommend));
			}
			entity.setRecommends(recommendEntitys);
		}
		entity.setSecData(MallSeckillDataChange.toMallSeckillDataEntity(data.getSecData()));
		entity.setStatus(data.getStatus());
		entity.setSaleTip(data.getSaleTip());
		entity.setIsLiked(data.getIsLiked());
		entity.setLimitCount(data.getLimitCount());
		entity.setQuantityTip(data.getQuantityTip());
		entity.setShowCount(data.getShowCount());
		entity.setRemark(data.getRemark());
		entity.setCustom(data.getCustom());
		entity.setInactiveId(data.getInactiveId());
		entity.setBrand(MallBrandChange.toMallBrandEntity(data.getBrand()));
		entity.setShipInfo(SaleShipInfoChange.toSaleShipInfoEntity(data.getShipInfo()));
		entity.setCartRebateTip(SaleCartRebateTipChange.toSaleCartRebateTipEntity(data.getCartRebateTip()));
		entity.setRecommendTitle(data.getRecommendTitle());
		entity.setShowQuantity(data.getShowQuantity());
		entity.setDetailUrl(data.getDetailUrl());
		entity.setBuyerTrail(MallItemBuyerTrailChange.toMallItemBuyerTrailEntity(data.getBuyerTrail()));
		entity.setShareUrl(data.getShareUrl());
		entity.setInnerUrl(data.getInnerUrl());
		entity.setRate(data.getRate());
		entity.setOrder(data.getOrder());
		entity.setCategory(CategoryOptChange.toCategoryOptEntity(data.getCategory()));
		return entity;
	}
	
}
