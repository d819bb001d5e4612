/*
 * Converts a detailed mall item between its entity form and its operational form in both
 * directions. It carries every field that MallItemDataChange converts, plus ten more. The whole
 * set is copied inline here; neither method calls MallItemDataChange. Lists and nested objects go
 * through the same per-type converters that MallItemDataChange uses. As a result, a change in how
 * images, props, models or sellers are converted shows up in both item forms at once. The two
 * methods here mirror each other field for field.
 */
package com.bravero.webser.mall.change;

import com.dw.btime.dto.mall.MallItemImg;
import com.dw.btime.dto.mall.MallItemModel;
import com.bravero.webser.mall.api.MallItemPropData;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.bravero.webser.mall.item.entity.MallItemDetailDataEntity;
import com.bravero.webser.mall.item.entity.MallItemImgEntity;
import com.bravero.webser.mall.item.entity.MallItemModelEntity;
import com.bravero.webser.mall.item.entity.MallItemPropDataEntity;
import com.bravero.webser.mall.item.entity.MallItemRecommendEntity;
import com.bravero.webser.mall.opt.MallItemDetailData;

import java.util.ArrayList;
import java.util.List;

public class MallItemDetailDataChange {
	
	/**
	 * Returns null for a null entity, whereas MallItemDataChange.toMallItemData returns an empty
	 * object for the same input. Callers of this method must therefore check the result before
	 * using it.
	 */
	public static MallItemDetailData toMallItemDetailData(MallItemDetailDataEntity entity) {
		
		if(entity == null) {
			return null;
		}
		MallItemDetailData detailData = new MallItemDetailData();
		// The eight fields from brandid through itemNo, along with targetId and recommendNums, are
		// not handled by MallItemDataChange. Any field added to both detail types needs a line here
		// and in the reverse method.
		detailData.setBrandid(entity.getBrandid());
		detailData.setCid(entity.getCid());
		detailData.setSid(entity.getSid());
		detailData.setItemWeight(entity.getItemWeight());
		detailData.setItemSize(entity.getItemSize());
		detailData.setCountryId(entity.getCountryId());
		detailData.setRepositoryId(entity.getRepositoryId());
		detailData.setItemNo(entity.getItemNo());
		detailData.setMinPrice(entity.getMinPrice());
		detailData.setNumIId(entity.getNumIId());
		detailData.setSecret(entity.getSecret());
		detailData.setTitle(entity.getTitle());
		detailData.setDesc(entity.getDesc());
		detailData.setIntro(entity.getIntro());
		detailData.setPostFee(entity.getPostFee());
		detailData.setCreateTime(entity.getCreateTime());
		detailData.setListTime(entity.getListTime());
		detailData.setDelistTime(entity.getDelistTime());
		detailData.setHoldQuantity(entity.getHoldQuantity());
		detailData.setQuantity(entity.getQuantity());
		detailData.setUrl(entity.getUrl());
		detailData.setPrice(entity.getPrice());
		detailData.setPricePro(entity.getPricePro());
		detailData.setSaleVolume(entity.getSaleVolume());
		detailData.setTags(entity.getTags());
		detailData.setStatus(entity.getStatus());
		// targetId and recommendNums are plain values copied alongside the other scalars. Each
		// setter writes only its own field, so their place in the sequence does not change the
		// result.
		detailData.setTargetId(entity.getTargetId());
		detailData.setRecommendNums(entity.getRecommendNums());
		// Images follow the usual list rule. A null list stays null, an empty list becomes a new
		// empty list, and each element is converted in order. For example, three image entities
		// give a three-image list in the same order. A null element becomes a null entry, since
		// MallItemImgChange returns null for null input.
		List<MallItemImgEntity> itemImgEntities = entity.getItemImgs();
		if(itemImgEntities == null) {
			detailData.setItemImgs(null);
		} else {
			List<MallItemImg> itemImgs = new ArrayList<>();
			for(MallItemImgEntity itemImg : itemImgEntities) {
				itemImgs.add(MallItemImgChange.toMallItemImg(itemImg));
			}
			detailData.setItemImgs(itemImgs);
		}
		// Props use MallItemPropDataChange, the same converter as MallItemDataChange, so both item
		// forms convert props the same way. The output is always a new list object.
		List<MallItemPropDataEntity> propDataEntitys = entity.getProps();
		if(propDataEntitys == null) {
			detailData.setProps(null);
		} else {
			List<MallItemPropData> propDatas = new ArrayList<>();
			for(MallItemPropDataEntity propData : propDataEntitys) {
				propDatas.add(MallItemPropDataChange.toMallItemPropData(propData));
			}
			detailData.setProps(propDatas);
		}

		// Models follow the same null, empty and ordered-element rule as images and props.
		List<MallItemModelEntity> itemModelEntitys = entity.getModels();
		if(itemModelEntitys == null) {
			detailData.setModels(null);
		} else {
			List<MallItemModel> itemModels = new ArrayList<>();
			for(MallItemModelEntity itemModel : itemModelEntitys) {
				itemModels.add(MallItemModelChange.toMallItemModel(itemModel));
			}
			detailData.setModels(itemModels);
		}
		// Seller, comment and tag list are each passed to their own converter. How a null nested
		// value is handled is decided inside that converter.
		detailData.setSeller(MallSellerChange.toMallSeller(entity.getSeller()));
		detailData.setComment(MallItemCommentChange.toMallItemComment(entity.getComment()));
		detailData.setTagList(MallTagListChange.toMallTagList(entity.getTagList()));
		detailData.setGlobal(entity.getGlobal());
		// Recommends are declared as ArrayList on both types, so the converted list is built as an
		// ArrayList to fit the setter.
		ArrayList<MallItemRecommendEntity> recommendEntities = entity.getRecommends();
		if(recommendEntities == null) {
			detailData.setRecommends(null);
		} else {
			ArrayList<MallItemRecommend> recommends = new ArrayList<>();
			for(MallItemRecommendEntity recommendEntity : recommendEntities) {
				recommends.add(MallItemRecommendChange.toMallItemRecommend(recommendEntity));
			}
			detailData.setRecommends(recommends);
		}
		// Seckill data, brand, ship info, cart rebate tip, buyer trail and category each go
		// through a dedicated converter. The remaining fields are copied as they are.
		detailData.setSecData(MallSeckillDataChange.toMallSeckillData(entity.getSecData()));
		detailData.setStatus(entity.getStatus());
		detailData.setSaleTip(entity.getSaleTip());
		detailData.setIsLiked(entity.getIsLiked());
		detailData.setLimitCount(entity.getLimitCount());
		detailData.setQuantityTip(entity.getQuantityTip());
		detailData.setShowCount(entity.getShowCount());
		detailData.setRemark(entity.getRemark());
		detailData.setCustom(entity.getCustom());
		detailData.setInactiveId(entity.getInactiveId());
		detailData.setBrand(MallBrandChange.toMallBrand(entity.getBrand()));
		detailData.setShipInfo(SaleShipInfoChange.toSaleShipInfo(entity.getShipInfo()));
		detailData.setCartRebateTip(SaleCartRebateTipChange.toSaleCartRebateTip(entity.getCartRebateTip()));
		detailData.setRecommendTitle(entity.getRecommendTitle());
		detailData.setShowQuantity(entity.getShowQuantity());
		detailData.setDetailUrl(entity.getDetailUrl());
		detailData.setBuyerTrail(MallItemBuyerTrailChange.toMallItemBuyerTrail(entity.getBuyerTrail()));
		detailData.setShareUrl(entity.getShareUrl());
		detailData.setInnerUrl(entity.getInnerUrl());
		detailData.setRate(entity.getRate());
		detailData.setOrder(entity.getOrder());
		detailData.setCategory(CategoryOptChange.toCategoryOpt(entity.getCategory()));
		return detailData;
	}
	
	/**
	 * Builds the entity from the operational form. As in the forward direction, a null input
	 * returns null rather than an empty entity.
	 */
	public static MallItemDetailDataEntity toMallItemDetailDataEntity(MallItemDetailData data) {
		
		if(data == null) {
			return null;
		}
		MallItemDetailDataEntity entity = new MallItemDetailDataEntity();
		// The ten extra fields are set first, in the same order as in toMallItemDetailData. This
		// makes a missing line easy to spot when the two methods are compared.
		entity.setBrandid(data.getBrandid());
		entity.setCid(data.getCid());
		entity.setSid(data.getSid());
		entity.setItemWeight(data.getItemWeight());
		entity.setItemSize(data.getItemSize());
		entity.setCountryId(data.getCountryId());
		entity.setRepositoryId(data.getRepositoryId());
		entity.setItemNo(data.getItemNo());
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
		entity.setTargetId(data.getTargetId());
		entity.setRecommendNums(data.getRecommendNums());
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
		// Each nested object uses the to...Entity variant of the converter called in
		// toMallItemDetailData.
		entity.setSeller(MallSellerChange.toMallSellerEntity(data.getSeller()));
		entity.setComment(MallItemCommentChange.toMallItemCommentEntity(data.getComment()));
		entity.setTagList(MallTagListChange.toMallTagListEntity(data.getTagList()));
		entity.setGlobal(data.getGlobal());
		// The ArrayList type is kept because the entity's recommends setter requires it.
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
