/*
 * Converts one item record between its entity form and its opt data form, in both directions,
 * field by field, and keeps no state between calls. Scalar values go across through matching
 * getters and setters. Nested objects, and each element of the image, property, model and
 * recommendation lists, are handed to the static converter for that type. The two directions treat
 * a missing list differently: entity-to-data keeps null as null, but data-to-entity turns null
 * into an empty list. So a null list that goes from data to entity and back returns empty, not
 * null.
 */
package com.bravero.webser.mall.change;

import com.dw.btime.dto.mall.MallItemImg;
import com.dw.btime.dto.mall.MallItemModel;
import com.bravero.webser.mall.api.MallItemPropData;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.bravero.webser.mall.item.entity.MallItemImgEntity;
import com.bravero.webser.mall.item.entity.MallItemModelEntity;
import com.bravero.webser.mall.item.entity.MallItemPropDataEntity;
import com.bravero.webser.mall.item.entity.MallItemRecommendEntity;
import com.bravero.webser.mall.item.entity.MallOptItemDataEntity;
import com.bravero.webser.mall.opt.MallOptItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static methods and no fields, so it is used without an instance and calls share nothing
 * here.
 */
public class MallOptItemDataChange {

	/**
	 * Returns null for a null entity. Otherwise it builds a new data object and fills it in source
	 * order: first the statistics and item fields, then the four lists, then the nested objects,
	 * then the sale and display fields. Each list loop appends in source order, so element order
	 * is kept.
	 */
	public static MallOptItemData toMallOptItemData(MallOptItemDataEntity en){
		// An absent record maps to an absent result, not to an object filled with default values.
		if(en == null){
			return null;
		}
		MallOptItemData mallOptItemData = new MallOptItemData();
		mallOptItemData.setDid(en.getDid());
		mallOptItemData.setStartMonth(en.getStartMonth());
		mallOptItemData.setEndMonth(en.getEndMonth());
		mallOptItemData.setGender(en.getGender());
		mallOptItemData.setPostNum(en.getPostNum());
		mallOptItemData.setPostViewUv(en.getPostViewUv());
		mallOptItemData.setPostSaleVol(en.getPostSaleVol());
		mallOptItemData.setViewUv(en.getViewUv());
		mallOptItemData.setClickUv(en.getClickUv());
		mallOptItemData.setRecentPostNum(en.getRecentPostNum());
		mallOptItemData.setRecentPostViewUv(en.getRecentPostViewUv());
		mallOptItemData.setRecentViewUv(en.getRecentViewUv());
		mallOptItemData.setRecentClickUv(en.getRecentClickUv());
		mallOptItemData.setRecentPostSaleVol(en.getRecentPostSaleVol());
		mallOptItemData.setBrandid(en.getBrandid());
		mallOptItemData.setCid(en.getCid());
		mallOptItemData.setSid(en.getSid());
		mallOptItemData.setItemWeight(en.getItemWeight());
		mallOptItemData.setItemSize(en.getItemSize());
		mallOptItemData.setCountryId(en.getCountryId());
		mallOptItemData.setRepositoryId(en.getRepositoryId());
		mallOptItemData.setItemNo(en.getItemNo());
		mallOptItemData.setMinPrice(en.getMinPrice());
		mallOptItemData.setNumIId(en.getNumIId());
		mallOptItemData.setSecret(en.getSecret());
		mallOptItemData.setTitle(en.getTitle());
		mallOptItemData.setDesc(en.getDesc());
		mallOptItemData.setIntro(en.getIntro());
		mallOptItemData.setPostFee(en.getPostFee());
		mallOptItemData.setCreateTime(en.getCreateTime());
		mallOptItemData.setListTime(en.getListTime());
		mallOptItemData.setDelistTime(en.getDelistTime());
		mallOptItemData.setHoldQuantity(en.getHoldQuantity());
		mallOptItemData.setQuantity(en.getQuantity());
		mallOptItemData.setUrl(en.getUrl());
		mallOptItemData.setPrice(en.getPrice());
		mallOptItemData.setPricePro(en.getPricePro());
		mallOptItemData.setSaleVolume(en.getSaleVolume());
		mallOptItemData.setTags(en.getTags());
		mallOptItemData.setStatus(en.getStatus());
		mallOptItemData.setTargetId(en.getTargetId());
		mallOptItemData.setRecommendNums(en.getRecommendNums());
		
		// Null stays null here, so the data object keeps the difference between no image list and
		// an empty one. An empty source gives a new empty list. Each element goes through the
		// image converter, and whatever it returns is added as is, so the output has exactly as
		// many entries as the input.
		List<MallItemImgEntity> enItemImgList = en.getItemImgs();
		if(enItemImgList == null){
			mallOptItemData.setItemImgs(null);
		}else{
			List<MallItemImg> mallItemImgList = new ArrayList<MallItemImg>();
			for(MallItemImgEntity mallItemImgEn : enItemImgList){
				mallItemImgList.add(MallItemImgChange.toMallItemImg(mallItemImgEn));
			}
			mallOptItemData.setItemImgs(mallItemImgList);
		}
		
		// Properties follow the same rule as images: null in, null out, and one converted entry
		// per source entry, in the same order.
		List<MallItemPropDataEntity> enPropList = en.getProps();
		if(enPropList == null){
			mallOptItemData.setProps(null);
		}else{
			List<MallItemPropData> mallPropList = new ArrayList<MallItemPropData>();
			for(MallItemPropDataEntity mallPropEn : enPropList){
				mallPropList.add(MallItemPropDataChange.toMallItemPropData(mallPropEn));
			}
			mallOptItemData.setProps(mallPropList);
		}
		
		// Models are converted the same way; an input list of three models yields a new list of
		// three converted models.
		List<MallItemModelEntity> enModelList = en.getModels();
		if(enModelList == null){
			mallOptItemData.setModels(null);
		}else{
			List<MallItemModel> mallModelList = new ArrayList<MallItemModel>();
			for(MallItemModelEntity mallModelEn : enModelList){
				mallModelList.add(MallItemModelChange.toMallItemModel(mallModelEn));
			}
			mallOptItemData.setModels(mallModelList);
		}
		
		// Each nested object goes straight to its converter with no null check here. The seller
		// and seckill converters in this package return null for null input, so a missing nested
		// object stays missing.
		mallOptItemData.setSeller(MallSellerChange.toMallSeller(en.getSeller()));
		mallOptItemData.setComment(MallItemCommentChange.toMallItemComment(en.getComment()));
		mallOptItemData.setTagList(MallTagListChange.toMallTagList(en.getTagList()));
		mallOptItemData.setGlobal(en.getGlobal());
		
		// Recommendations are typed as ArrayList rather than List on both sides, so the new list
		// is built as an ArrayList to match the setter.
		ArrayList<MallItemRecommendEntity> enRecommendList = en.getRecommends();
		if(enRecommendList == null){
			mallOptItemData.setRecommends(null);
		}else{
			ArrayList<MallItemRecommend> mallRecommendList = new ArrayList<MallItemRecommend>();
			for(MallItemRecommendEntity mallRecommendEn : enRecommendList){
				mallRecommendList.add(MallItemRecommendChange.toMallItemRecommend(mallRecommendEn));
			}
			mallOptItemData.setRecommends(mallRecommendList);
		}
		
		// Seckill data goes through MallSeckillDataChange, which maps null to null and copies
		// seven fields.
		mallOptItemData.setSecData(MallSeckillDataChange.toMallSeckillData(en.getSecData()));
		mallOptItemData.setStatus(en.getStatus());
		mallOptItemData.setSaleTip(en.getSaleTip());
		mallOptItemData.setIsLiked(en.getIsLiked());
		mallOptItemData.setLimitCount(en.getLimitCount());
		mallOptItemData.setQuantityTip(en.getQuantityTip());
		mallOptItemData.setShowCount(en.getShowCount());
		mallOptItemData.setRemark(en.getRemark());
		mallOptItemData.setCustom(en.getCustom());
		mallOptItemData.setInactiveId(en.getInactiveId());
		mallOptItemData.setBrand(MallBrandChange.toMallBrand(en.getBrand()));
		mallOptItemData.setShipInfo(SaleShipInfoChange.toSaleShipInfo(en.getShipInfo()));
		mallOptItemData.setCartRebateTip(SaleCartRebateTipChange.toSaleCartRebateTip(en.getCartRebateTip()));
		mallOptItemData.setRecommendTitle(en.getRecommendTitle());
		mallOptItemData.setShowQuantity(en.getShowQuantity());
		mallOptItemData.setDetailUrl(en.getDetailUrl());
		mallOptItemData.setBuyerTrail(MallItemBuyerTrailChange.toMallItemBuyerTrail(en.getBuyerTrail()));
		mallOptItemData.setShareUrl(en.getShareUrl());
		mallOptItemData.setInnerUrl(en.getInnerUrl());
		mallOptItemData.setRate(en.getRate());
		mallOptItemData.setOrder(en.getOrder());
		// Category is converted last. Each line reads only from the entity and writes one field of
		// the result, so no line depends on an earlier one.
		mallOptItemData.setCategory(CategoryOptChange.toCategoryOpt(en.getCategory()));
		return mallOptItemData;
	}
	
	/**
	 * Mirrors the entity-to-data mapping with the same fields and returns null for null input.
	 * Unlike the other direction, every list set on the entity is a new list that is never null.
	 * For example, a data object whose props are null gives an entity whose props are an empty
	 * list.
	 */
	public static MallOptItemDataEntity toMallOptItemDataEntity(MallOptItemData mallOptItemData){
		if(mallOptItemData == null){
			return null;
		}
		MallOptItemDataEntity en = new MallOptItemDataEntity();
		en.setDid(mallOptItemData.getDid());
		en.setStartMonth(mallOptItemData.getStartMonth());
		en.setEndMonth(mallOptItemData.getEndMonth());
		en.setGender(mallOptItemData.getGender());
		en.setPostNum(mallOptItemData.getPostNum());
		en.setPostViewUv(mallOptItemData.getPostViewUv());
		en.setPostSaleVol(mallOptItemData.getPostSaleVol());
		en.setViewUv(mallOptItemData.getViewUv());
		en.setClickUv(mallOptItemData.getClickUv());
		en.setRecentPostNum(mallOptItemData.getRecentPostNum());
		en.setRecentPostViewUv(mallOptItemData.getRecentPostViewUv());
		en.setRecentViewUv(mallOptItemData.getRecentViewUv());
		en.setRecentClickUv(mallOptItemData.getRecentClickUv());
		en.setRecentPostSaleVol(mallOptItemData.getRecentPostSaleVol());
		en.setBrandid(mallOptItemData.getBrandid());
		en.setCid(mallOptItemData.getCid());
		en.setSid(mallOptItemData.getSid());
		en.setItemWeight(mallOptItemData.getItemWeight());
		en.setItemSize(mallOptItemData.getItemSize());
		en.setCountryId(mallOptItemData.getCountryId());
		en.setRepositoryId(mallOptItemData.getRepositoryId());
		en.setItemNo(mallOptItemData.getItemNo());
		en.setMinPrice(mallOptItemData.getMinPrice());
		en.setNumIId(mallOptItemData.getNumIId());
		en.setSecret(mallOptItemData.getSecret());
		en.setTitle(mallOptItemData.getTitle());
		en.setDesc(mallOptItemData.getDesc());
		en.setIntro(mallOptItemData.getIntro());
		en.setPostFee(mallOptItemData.getPostFee());
		en.setCreateTime(mallOptItemData.getCreateTime());
		en.setListTime(mallOptItemData.getListTime());
		en.setDelistTime(mallOptItemData.getDelistTime());
		en.setHoldQuantity(mallOptItemData.getHoldQuantity());
		en.setQuantity(mallOptItemData.getQuantity());
		en.setUrl(mallOptItemData.getUrl());
		en.setPrice(mallOptItemData.getPrice());
		en.setPricePro(mallOptItemData.getPricePro());
		en.setSaleVolume(mallOptItemData.getSaleVolume());
		en.setTags(mallOptItemData.getTags());
		en.setStatus(mallOptItemData.getStatus());
		en.setTargetId(mallOptItemData.getTargetId());
		en.setRecommendNums(mallOptItemData.getRecommendNums());
		
		// The target list is created before the null check so that it is set even when the source
		// has no images; a null source and an empty source both give an empty list.
		List<MallItemImg> mallItemImgList = mallOptItemData.getItemImgs();
		List<MallItemImgEntity> enItemImgList = new ArrayList<MallItemImgEntity>();
		if(mallItemImgList != null){
			for(MallItemImg mallItemImg : mallItemImgList){
				enItemImgList.add(MallItemImgChange.toMallItemImgEntity(mallItemImg));
			}
		}
		en.setItemImgs(enItemImgList);
		
		List<MallItemPropData> mallPropList = mallOptItemData.getProps();
		List<MallItemPropDataEntity> enPropList = new ArrayList<MallItemPropDataEntity>();
		if(mallPropList != null){
			for(MallItemPropData mallProp : mallPropList){
				enPropList.add(MallItemPropDataChange.toMallItemPropDataEntity(mallProp));
			}
		}
		en.setProps(enPropList);
		
		// Models follow the same rule: a null source leaves an empty, non-null list on the entity.
		List<MallItemModel> mallModelList = mallOptItemData.getModels();
		List<MallItemModelEntity> enModelList = new ArrayList<MallItemModelEntity>();
		if(mallModelList != null){
			for(MallItemModel mallModel : mallModelList){
				enModelList.add(MallItemModelChange.toMallItemModelEntity(mallModel));
			}
		}
		en.setModels(enModelList);
		
		en.setSeller(MallSellerChange.toMallSellerEntity(mallOptItemData.getSeller()));
		en.setComment(MallItemCommentChange.toMallItemCommentEntity(mallOptItemData.getComment()));
		en.setTagList(MallTagListChange.toMallTagListEntity(mallOptItemData.getTagList()));	
		en.setGlobal(mallOptItemData.getGlobal());
		// Recommendations use ArrayList on both sides; a null source gives an empty ArrayList, as
		// the other lists do.
		ArrayList<MallItemRecommend> mallRecommendList = mallOptItemData.getRecommends();
		ArrayList<MallItemRecommendEntity> enRecommendList = new ArrayList<MallItemRecommendEntity>();
		if(mallRecommendList != null){
			for(MallItemRecommend mallRecommend : mallRecommendList){
				enRecommendList.add(MallItemRecommendChange.toMallItemRecommendEntity(mallRecommend));
			}
		}
		en.setRecommends(enRecommendList);
		
		// Nested objects are handed to the reverse converters, which return null for null input
		// where they are shown in this package.
		en.setSecData(MallSeckillDataChange.toMallSeckillDataEntity(mallOptItemData.getSecData()));
		en.setStatus(mallOptItemData.getStatus());
		en.setSaleTip(mallOptItemData.getSaleTip());
		en.setIsLiked(mallOptItemData.getIsLiked());
		en.setLimitCount(mallOptItemData.getLimitCount());
		en.setQuantityTip(mallOptItemData.getQuantityTip());
		en.setShowCount(mallOptItemData.getShowCount());
		en.setRemark(mallOptItemData.getRemark());
		en.setCustom(mallOptItemData.getCustom());
		en.setInactiveId(mallOptItemData.getInactiveId());
		en.setBrand(MallBrandChange.toMallBrandEntity(mallOptItemData.getBrand()));
		en.setShipInfo(SaleShipInfoChange.toSaleShipInfoEntity(mallOptItemData.getShipInfo()));
		en.setCartRebateTip(SaleCartRebateTipChange.toSaleCartRebateTipEntity(mallOptItemData.getCartRebateTip()));
		en.setRecommendTitle(mallOptItemData.getRecommendTitle());
		en.setShowQuantity(mallOptItemData.getShowQuantity());
		en.setDetailUrl(mallOptItemData.getDetailUrl());
		en.setBuyerTrail(MallItemBuyerTrailChange.toMallItemBuyerTrailEntity(mallOptItemData.getBuyerTrail()));
		en.setShareUrl(mallOptItemData.getShareUrl());
		en.setInnerUrl(mallOptItemData.getInnerUrl());
		en.setRate(mallOptItemData.getRate());
		en.setOrder(mallOptItemData.getOrder());
		en.setCategory(CategoryOptChange.toCategoryOptEntity(mallOptItemData.getCategory()));
		return en;
	}
}
