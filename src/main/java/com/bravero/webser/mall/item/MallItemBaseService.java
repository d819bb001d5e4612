package com.bravero.webser.mall.item;

import com.bravero.img.ImgPageSet;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.mall.item.entity.CategoryOptEntity;
import com.bravero.webser.mall.item.entity.CountryItemDataEntity;
import com.bravero.webser.mall.item.entity.CountryItemEntity;
import com.bravero.webser.mall.item.entity.ItemCommentEntity;
import com.bravero.webser.mall.item.entity.ItemCommentLikeEntity;
import com.bravero.webser.mall.item.entity.ItemCommentQuery;
import com.bravero.webser.mall.item.entity.ItemRecommendSetEntity;
import com.bravero.webser.mall.item.entity.ItemReplyEntity;
import com.bravero.webser.mall.item.entity.ItemSellPointEntity;
import com.bravero.webser.mall.item.entity.MallBannerEntity;
import com.bravero.webser.mall.item.entity.MallCommentEntity;
import com.bravero.webser.mall.item.entity.MallDirectoryEntity;
import com.bravero.webser.mall.item.entity.MallItemBuyerRecordEntity;
import com.bravero.webser.mall.item.entity.MallItemCommentEntity;
import com.bravero.webser.mall.item.entity.MallItemDetailDataEntity;
import com.bravero.webser.mall.item.entity.MallItemExtraEntity;
import com.bravero.webser.mall.item.entity.MallItemImgEntity;
import com.bravero.webser.mall.item.entity.MallItemModelEntity;
import com.bravero.webser.mall.item.entity.MallItemParentingCardEntity;
import com.bravero.webser.mall.item.entity.MallItemParentingCardSearchEntity;
import com.bravero.webser.mall.item.entity.MallItemPropEntity;
import com.bravero.webser.mall.item.entity.MallItemQuantityEntity;
import com.bravero.webser.mall.item.entity.MallItemSimpleDataEntity;
import com.bravero.webser.mall.item.entity.MallItemSimpleDataListEntity;
import com.bravero.webser.mall.item.entity.MallItemTargetEntity;
import com.bravero.webser.mall.item.entity.MallOptCommentEntity;
import com.bravero.webser.mall.item.entity.MallOptFamousBrandEntity;
import com.bravero.webser.mall.item.entity.MallOptItemDataEntity;
import com.bravero.webser.mall.item.entity.MallOptItemPropDataEntity;
import com.bravero.webser.mall.item.entity.MallOptSeckillItemEntity;
import com.bravero.webser.mall.item.entity.MallOptSetItemEntity;
import com.bravero.webser.mall.item.entity.MallOptSpuItemEntity;
import com.bravero.webser.mall.item.entity.MallSeckillDataEntity;
import com.bravero.webser.mall.item.entity.MallSeckillEntity;
import com.bravero.webser.mall.item.entity.MallSetEntity;
import com.bravero.webser.mall.item.entity.MallSetPromotionEntity;
import com.bravero.webser.mall.item.entity.MallSetPromotionItemEntity;
import com.bravero.webser.mall.item.entity.MallSpuEntity;
import com.bravero.webser.mall.item.entity.MallTagEntity;
import com.bravero.webser.mall.item.entity.MemberPriceEntity;
import com.bravero.webser.mall.item.entity.SaleShipInfoDataEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Service contract for mall items and what hangs off them: likes, comments, brands, sets, spu,
 * directories, banners, promotions, seckill and buy records. Parameters and results are boxed
 * types, so null can always be passed or returned; the interface gives null no meaning, so each
 * implementation decides. Two paging styles appear: start with count, and page with cpp. Keep each
 * method's own pair, since nothing here says how one maps to the other. Item ids are Long almost
 * everywhere, but getTagList takes an Integer numIId, so a Long id has to be narrowed to call it.
 */
public interface MallItemBaseService {

    /**
     * 根据商品ID获取商品基础信息
     */
    public MallItemDetailDataEntity getBaseItemDetailById(Long numIId);

    /**
     * 根据商品ID查询商品的详细信息
     *
     * @param numIId
     * @return
     */
    public MallItemDetailDataEntity getItemDetailById(Long numIId);

    /**
     * 根据类型和标题查询商品ID
     */
    public Long getItemNumIIdByTitle(Integer type, String title);

    /**
     * 查询优选商品扩展信息
     *
     * @param numIId
     * @return
     */
    public MallOptItemDataEntity getOptItemExtra(Long numIId);

    /**
     * 批量查询商品库存数量
     *
     * @param numIIds
     * @return
     */
    public List<MallItemQuantityEntity> getItemQuantityList(List<Long> numIIds);

    /**
     * 查询用户喜欢的商品ID列表
     *
     * @param uid
     * @param isCouponSet
     * @return
     */
    public List<Long> getUserLikeItems(Long uid, Boolean isCouponSet, Integer start, Integer count);

    /**
     * 批量查询商品属性
     *
     * @param ids
     * @return
     */
    public List<MallItemPropEntity> getItemProps(List<Long> ids);

    /**
     * 根据用户id和商品id查询喜欢商品记录
     *
     * @param uid
     * @param numIId
     * @return
     */
    public boolean isLikedItem(Long numIId, Long uid);

    /**
     * Returns a boxed Integer, so a caller that unboxes it into an int gets a NullPointerException
     * if an implementation ever returns null. isLikedItem above takes the item id first, while
     * likeItem and dislikeItem below take the user id first. All of these are Long, so a swapped
     * argument order still compiles.
     */
    public Integer getItemLikedCount(Long numIId);

    /**
     * 添加商品喜欢记录
     *
     * @param uid
     * @param numIId
     */
    public void likeItem(Long uid, Long numIId);

    /**
     * 删除商品喜欢记录
     *
     * @param uid
     * @param numIId
     */
    public void dislikeItem(Long uid, Long numIId);

    /**
     * 添加商品评论记录
     *
     * @param uid
     * @param mallComment
     * @return
     */
    public Long addComment(Long uid, MallCommentEntity mallComment);

    /**
     * 更新商品评论记录
     *
     * @param uid
     * @param mallComment
     */
    public void updateComment(Long uid, MallCommentEntity mallComment);

    /**
     * 获取评论列表
     *
     * @param numIId
     * @param createDate
     * @param date
     * @param start
     * @param count
     * @return
     */
    public ArrayList<MallCommentEntity> getCommentList(Long numIId, Integer createDate,
                                                       Integer date, Integer start, Integer count);

    /**
     * 获取评论列表
     *
     * @param numIId
     * @param status
     * @return
     */
    public List<MallCommentEntity> getMallCommentList(Long numIId, Integer status);

    /**
     * Lists the ItemReplyEntity rows for one comment id. insertItemReply is the matching write and
     * returns the new reply's Long id.
     */
    public List<ItemReplyEntity> getItemReplyByCommentid(Long commentid);

    /**
     * isOffer is a boxed Boolean, so true, false and null are three distinct inputs. The interface
     * does not say how null is treated.
     */
    public List<MallItemModelEntity> getItemLinkModels(Long numIId, Integer type, Boolean isOffer);

    /**
     * 查询经典品牌列表
     *
     * @param type
     * @param status
     * @param start
     * @param brandName
     * @param brandEn
     * @param count
     * @return
     */
    public ArrayList<MallOptFamousBrandEntity> getBrandList(Integer type,
                                                            Integer status, Integer start, String brandName, String brandEn, Integer count);

    /**
     * 查询经典品牌数量
     *
     * @param type
     * @param brandName
     * @param brandEn
     * @param status
     * @return
     */
    public Integer getBrandCount(Integer type, String brandName, String brandEn, Integer status);

    /**
     * 删除经典品牌
     *
     * @param brandId
     */
    public void deleteBrand(Integer brandId);

    /**
     * 保存经典品牌信息
     *
     * @param info
     * @return
     */
    public Integer saveBrand(MallOptFamousBrandEntity info);

    /**
     * 根据品牌id获取品牌信息
     *
     * @param brandId
     */
    public MallOptFamousBrandEntity getBrandById(Integer brandId);

    /**
     * 根据品牌Enname获取品牌信息
     *
     * @param ename
     * @return
     */
    public MallOptFamousBrandEntity getBrandInfoByName(String ename);

    /**
     * 获取品牌商品列表
     *
     * @param brandId
     * @param start
     * @param count
     * @return
     */
    public List<Long> getBrandItems(Long brandId, Integer start, Integer count);

    /**
     * 根据brandName获取符合条件的brandId
     *
     * @param brandName
     * @return
     */
    public List<Integer> getBrandIdListByName(String brandName);

	/**
	 * 根据标题获取商品ID列表
	 * @param name
	 * @return
	 */
	public List<Long> getItemIdListByTitle(String name);

	/**
	 * 获取所有商品详细信息
	 * @param start
	 * @param count
	 * @return
	 */
	public List<MallItemDetailDataEntity> getAllItemDetail(Integer start, Integer count);

	/**
	 * 获取条件内的商品数量
	 * @param type
	 * @param sellerId
	 * @param status
	 * @param name
	 * @param cid
	 * @param brand
	 * @return
	 */
	public Integer getItemCount(Integer type, Long sellerId, Integer status,
			String name, Long cid, String brand, String remoteAreaId, String tag, String tagset, Long questionTopicId, Integer maxPrice);


	/**
	 * 获取条件内的所有商品id
	 * @param discount	是否折扣
	 * @param shottime	添加时间
	 * @param mincost	最小成本
	 * @param maxcost	最大成本
	 * @param minprice	最小价格
	 * @param maxprice	最大价格
	 * @param remoteAreaId	偏远地区邮费id
	 * @return
	 */
	public List<Long> getItemIdList(Integer discount, Long sellerId, Integer status, String name, Long cid, String brand,
									Integer custom, Integer shottime, String remoteAreaId, String tag, String tagset,
									Long questionTopicId, Integer mincost, Integer maxcost, Integer minprice,
									Integer maxprice);

	/**
	 * 获取条件内的所有商品的列表
	 * @param discount	是否折扣
	 * @param shottime	添加时间
	 * @param mincost	最小成本
	 * @param maxcost	最大成本
	 * @param minprice	最小价格
	 * @param remoteAreaId	偏远地区邮费id
	 * @return
	 */
	public List<MallItemSimpleDataEntity> getItemList(Integer discount, Long sellerId, Integer status, String name, Long cid, String brand,
			Integer custom, Integer shottime, String remoteAreaId, String tag, String tagset,
			Long questionTopicId, Integer mincost, Integer maxcost, Integer minprice);

	/**
	 * 新增图文模板
	 * @param info
	 * @return
	 */
	public Long addTemplate(ImgPageSet info);

	/**
	 * 根据条件获取图文模板数量
	 * @param sellerId
	 * @param name
	 * @param status
	 * @return
	 */
	public Integer getItemTemplateCount(Long sellerId, String name,
			Integer status);

	/**
	 * 根据条件获取图文信息
	 * @param sellerId
	 * @param name
	 * @param status
	 * @return
	 */
	public List<ImgPageSet> getItemTemplateList(Long sellerId, String name,
			Integer status, Integer start, Integer count);

	/**
	 * 根据类目Id删除类目
	 * @param cid
	 */
	public void delCategoryById(Integer cid);

	/**
	 * 更新图文模板信息
	 * @param info
	 */
	public void updateTemplate(ImgPageSet info);

	/**
	 * 获取指定父类目下的子类目列表
	 * @param pid
	 * @return
	 */
	public List<CategoryOptEntity> getAllCategoriesByPid(Integer pid);

	/**
	 * 根据id获取图文模板信息
	 * @param remoteareaId
	 * @return
	 */
	public ImgPageSet getTemplateById(Long remoteareaId);

	/**
	 * 刷新全部商品
	 */
	public void refreshAllItem();

	/**
	 * 获取所有国别商品
	 * @return
	 */
	public List<CountryItemDataEntity> getCountryItems();

	/**
	 * 保存国别商品
	 */
	public void saveCountryItem(CountryItemDataEntity entity);

	/**
	 * 根据id获取国别商品
	 * @return
	 */
	public CountryItemEntity getCountryItemById(Long id);

    /**
     * 获取商品的标签
     */
    public List<MallTagEntity> getTagList(Integer numIId);

    /**
     * 保存商品标签、标签集
     * @param tag
     */
    public void saveTag(MallTagEntity tag);

    /**
     * 更新商品状态
     * @param item
     * @param custom
     * @param status
     */
	public void updateItemStatus(MallItemDetailDataEntity item, Long custom, String status);

	/**
	 * 根据条件搜索商品
	 * @param types
	 * @param name
	 * @param sellerId
	 * @param tagName
	 * @param cids
	 * @param allowUse
	 * @param start
	 * @param count
	 * @return
	 */
	public List<MallItemDetailDataEntity> searchItem(List<Integer> types, String name, Long sellerId, String tagName,
			List<Long> cids, Boolean allowUse, Integer start, Integer count);

    /**
     * 保存商品属性
     *
     * @param prop
     */
    public Long saveProp(MallItemPropEntity prop);

    /**
     * 查询商品属性列表
     *
     * @param numIId
     * @param type
     * @return
     */
    public List<MallItemPropEntity> getPropList(Long numIId, Long type);

    /**
     * 保存商品属性值
     *
     * @param numIId
     * @param props
     */
    public void saveItemProp(Long numIId, List<MallItemPropEntity> props);

    /**
     * 更新商品数量和状态
     * @param modelId
     * @param numIId
     * @param quanity
     * @param status
     */
    public void updateModelQuanity(Long modelId, Long numIId, Integer quanity, Integer status);

    /**
     * 查询商品的目录
     * @param numIId
     * @return
     */
    public Long getItemDirId(Long numIId);

    /**
     * 保存商品SKU
     * @param model
     * @return
     */
	public Long saveItemModel(MallItemModelEntity model);

	/**
	 * 保存商品图片
	 * @param numIId
	 * @param main
	 * @param detail
	 * @param selling
	 */
	public void saveItemImgs(Long numIId, List<FileData> main,
			List<FileData> detail, List<FileData> selling);

	/**
	 * 新增推荐商品
	 */
	public void saveItemRecommendSet(ItemRecommendSetEntity entity);

	/**
	 * 根据商品编号从推荐表获取记录
	 * @param numIId
	 * @return
	 */
	public List<ItemRecommendSetEntity> getItemRecommendSetByNumIId(Long numIId);

	/**
	 * 根据商品编号和集合ID从推荐表获取记录
	 * @param numIId
	 * @param setId
	 * @return
	 */
	public ItemRecommendSetEntity getItemRecommendSetBySetid(Long numIId, Long setId);

	/**
	 * 根据商品编号从推荐表获取推荐集合编号列表
	 * @param numIId
	 * @return
	 */
	public List<Long> getRecommendSetidListByNumIId(Long numIId);

	/**
	 * 更新商品到推荐表
	 * @param entity
	 */
	public void updateItemRecommendSet(ItemRecommendSetEntity entity);

	/**
	 * 查询推荐商品编号集合
	 * @return
	 */
	public List<Long> getItemRecommendForOptList(
			Integer discount, Long numIId, Integer status, String name,
			Long cid, Long sellerId, Long item, Integer mode, Integer start, Integer count);

	/**
	 * 更新推荐商品状态
	 * @param numIId
	 * @param setId
	 * @param status
	 */
	public void updateItemRecommendSetStatus(Long numIId, Long setId, Integer status);

	/**
	 * 查询推荐商品数量
	 * @param discount
	 * @param numIId
	 * @param status
	 * @param name
	 * @param cid
	 * @param sellerId
	 * @param item
	 * @param mode
	 * @return
	 */
	public Integer getItemRecommendForOptCount(Integer discount, Long numIId,
			Integer status, String name, Long cid, Long sellerId, Long item,
			Integer mode);

	/**
	 * 根据数量查找商品编号
	 * @param discount
	 * @param sid
	 * @param count
	 * @return
	 */
	public ArrayList<Long> getItemIdsWithCount(Integer discount, Long sid, Integer count);

	/**
	 * 查询商品评论列表
	 * @param type
	 * @param status
	 * @param name
	 * @param brand
	 * @param sellerId
	 * @return
	 */
	public ArrayList<MallOptCommentEntity> getOptCommentList(String type, Integer status,
			Integer start, Integer count, String name, String brand, String startTime, String endTime, Long sellerId);

	/**
	 * 查询优选商品评论列表的总量
	 * @param type
	 * @param status
	 * @param name
	 * @param brand
	 * @param sellerId
	 * @return
	 */
	public Integer getOptCommentListCount(String type, Integer status,
			String name, String brand, String startTime, String endTime, Long sellerId);

	/**
	 * 根据commentid查询评论信息
	 * @param commentid
	 * @return
	 */
	public MallCommentEntity getMallCommentById(Long commentid);

	/**
	 * 从缓存查询商品型号列表
	 *
	 * @param numIId
	 * @return
	 */
	public List<MallItemModelEntity> getModeListFromMem(Long numIId);

	/**
	 * 添加商品型号数据
	 *
	 * @param reqModes
	 * @param mode
	 * @param numIId
	 */
	public void addModesDataWithVer(List<MallItemModelEntity> reqModes, Long mode, Long numIId);

	/**
     * 获取排除指定集合后的集合列表
     * @param sids
     * @param needAlive
     * @param start
     * @param count
     * @return
     */
	public List<MallSetEntity> getSetListExceptRelated(List<Long> sids, Integer needAlive,
                                                       Integer start, Integer count);

	/**
	 * 获取集合列表
	 * @return
	 */
	public List<MallSetEntity> getSetList(Integer needAlive, String name, Integer start, Integer count);

	/**
	 * 根据集合id查询商品
	 * @param type
	 * @param setId
	 * @param start
	 * @param count
	 * @return
	 */
	public List<Long> getItemsFromSet(String type, String name, Long setId,
			List<Long> firstItemIds, Integer start, Integer count);

	/**
	 * 查询商品型号列表
	 * @param numIId 商品ID
	 */
	public List<MallItemModelEntity> getItemModeList(Long numIId);

	/**
	 * 查询集合数量
	 * @param alive
	 * @param name
	 * @return
	 */
	public Integer getSetCount(Integer alive, String name);

	/**
	 * 保存集合商品
	 * @param entity
	 */
	public void saveSetItem(MallOptSetItemEntity entity);

	/**
	 * 根据id查询集合
	 * @param id
	 * @return
	 */
	public MallSetEntity getSetById(Long id);

	/**
	 * 保存商品推荐集合
	 * @param entity
	 * @return id
	 */
	public Long saveSet(MallSetEntity entity);

	/**
	 * 删除某个集合中的某个商品
	 * @param setItem
	 */
	public void deleteSetItem(MallOptSetItemEntity setItem);

	/**
	 * 更新商品关联目标
	 * @param entity
	 */
	public Integer updateItemTargetEntity(MallItemTargetEntity entity);

	/**
	 * 添加商品关联目标
	 * @param entity
	 */
	public Long addItemTargetEntity(MallItemTargetEntity entity);

	/**
	 * 根据商品编号查询spu关联
	 * @param numIId
	 * @return
	 */
	public MallOptSpuItemEntity getSpuItemByNumIId(Long numIId);

	/**
	 * 保存商品spu和item的关系
	 * @param entity
	 */
	public void insertSpuItem(MallOptSpuItemEntity entity);

	/**
	 * 根据spu查询商品关联列表
	 * @param sid
	 * @return
	 */
	public List<MallOptSpuItemEntity> getSpuItemList(Long sid, Integer start, Integer count);
	/**
	 * 删除spu和item的关系
 	 * @param entity
	 */
	public void deleteSpuItem(MallOptSpuItemEntity entity);

	/**
	 * 查询spu数量
	 * @param sellerId
	 * @param name
	 * @param status
	 * @return
	 */
	public Integer getSpuCount(Long sellerId, String name, Integer status);

	/**
	 * 查询spu列表
	 * @param sellerId
	 * @return
	 */
	public List<MallSpuEntity> getSpuList(Long sellerId, String name,
			Integer status, Integer start, Integer count);

	/**
	 * 保存商品spu
	 * @param entity
	 */
	public Long saveSpu(MallSpuEntity entity);

	/**
	 * 查询库存预警的sku
	 * @param start
	 * @param count
	 * @param status
	 * @return
	 */
	public List<MallItemModelEntity> getItemModelForWarn(Integer start, Integer count, Integer status);

	/**
	 * 根据名称查找优选spu的数量
	 * @param title
	 * @param sellerId
	 * @param status
	 * @return
	 */
	public Integer getSpuCountByStrictName(String title, Long sellerId, Integer status);

	/**
	 * 获取集合中的全部商品
	 * @param setId 商品集合id
	 * @param start
	 * @param count
	 * @return
	 */
	public List<Long> getAllSetItems(Long setId, Integer start, Integer count);

	/**
	 * 获取推荐商品
	 * @param setId 推荐商品集合ID
	 * @param start
	 * @param count
	 * @return
	 */
	public List<Long> getSetAliveItems(Long setId, Integer start,
			Integer count);

	/**
	 * 获取banner列表
	 * @param type
	 * @param category
	 * @param start
	 * @param count
	 * @return
	 */
	public ArrayList<MallBannerEntity> getBannerList(Integer type,
			String category, Integer start, Integer count);

	/**
	 * 根据类型和名称查询banner的数量
	 * @param type
	 * @param name
	 * @return
	 */
	public Integer getBannerCount(Integer type, String name);

	/**
	 * 保存banner
	 *
	 * @param entity
	 * @return
	 */
	public Integer saveBanner(MallBannerEntity entity);

	/**
	 * 根据id批量查询banner
	 * @param ids
	 * @return
	 */
	public List<MallBannerEntity> getBannerList(List<Long> ids);

	/**
	 * saveBanner returns an Integer, but this lookup and getBannerList(List<Long>) take Long keys,
	 * so an id from saveBanner has to be widened before it is passed here.
	 */
	public MallBannerEntity getMallBannerById(Long logoId);

	/**
	 * 保存目录+目录项
	 * @param entity
	 */
	public void saveDirectory(MallDirectoryEntity entity);

	/**
	 * 查询目录
	 * @param type
	 * @param name
	 * @return
	 */
	public List<MallDirectoryEntity> getDirectoryList(Integer type, String name,
			Integer page, Integer cpp);
	/**
	 * 根据类型和名称查询目录的数量
	 * @param type
	 * @param name
	 * @return
	 */
	public Integer getDirectoryCount(Integer type, String name);

	/**
	 * 根据id获取目录信息
	 * @param numIId
	 * @return
	 */
	public MallDirectoryEntity getDirectoryById(Long numIId);

	/**
	 * 根据Id删除目录及其关联数据
	 * @param numIId
	 */
	public void deleteDirectory(Long numIId);

	/**
	 * 根据目录id查询目录项
	 * @param did
	 * @return
	 */
	public List<Long> getDirectoryItemIdsByDid(Long did, Integer type, Integer page, Integer cpp);

	/**
	 * 根据集合查询商品编号列表
	 * @param setId
	 * @return
	 */
	public List<Long> getNumIIdBySid(Long setId,Long count, Integer type);

	/**
	 * 根据集合查询目录
	 * @param did
	 * @return
	 */
	public MallDirectoryEntity getDirectoryBySet(Long did);

	/**
	 * 批量查询商品型号
	 * @param ids
	 * @return
	 */
	public Map<Long, MallItemModelEntity> getMallItemModelList(Set<Long> ids);

	/**
	 * 批量查询商品详细信息
	 * @param ids
	 * @return
	 */
	public Map<Long, MallItemDetailDataEntity> getMallItemDataList(List<Long> ids);

	/**
	 * 从数据库获取商品型号（含采购价）
	 *
	 * @return
	 */
	public List<MallItemModelEntity> getItemModelsWithPurchasePriceFromDB(
			Long numIId, Integer status);

	/**
	 * 获取商品型号（含采购价）
	 *
	 * @return
	 */
	public List<MallItemModelEntity> getItemModelsWithPurchasePrice(Long numIId,
																	Integer status);

	/**
	 * 获取商品型号（含采购价）
	 *
	 * @return
	 */
	public MallItemModelEntity getItemModelWithPurchasePrice(Long modelId);

	/**
	 * @param uid
	 * @param type
	 * @return
	 */
	public List<Long> getCategoryIdsByUid(Long uid, Integer type);

	/**
	 * @param cid
	 * @return
	 */
	public CategoryOptEntity getCategoryOptByCid(Long cid);

	/**
	 * 修改类目信息
	 * @param entity
	 */
	public void updateCategories(CategoryOptEntity entity);

	/**
	 * 新增类目优选
	 * @param entity
	 * @return
	 */
	public Integer addCategories(CategoryOptEntity entity);

	/**
	 * 根据父类目查询子类目ID
	 * @return
	 */
	public List<Long> getCategoryCIds(Long pid);

	/**
	 * 新增特权活动与类目关系
	 * @param entity
	 */
	public void addMallSetPromotionItem(MallSetPromotionItemEntity entity);

	/**
	 * 通过类目id查询特权活动与类目关系
	 * @param cid
	 * @return
	 */
	public List<MallSetPromotionItemEntity> getMallSetPromotionItemByCid(
			Long cid);

	/**
	 * 新增特权活动
	 * @param entity
	 * @param cid
	 */
	public Long addMallSetPromotion(MallSetPromotionEntity entity, Long cid);

	/**
	 * 查询特权活动列表
	 * @return
	 */
	public List<MallSetPromotionEntity> getMallSetPromotions(Integer status,
			Integer start, Integer count);

	/**
	 * 根据promotionId查询特权活动
	 * @param promotionId
	 * @return
	 */
	public MallSetPromotionEntity getMallSetPromotionById(Long promotionId);

	/**
	 * 修改商品优选属性
	 * @param entity
	 */
	public void updateMallItemExtraSaleInfo(MallItemExtraEntity entity);

	/**
	 * 根据类目查询优选商品
	 * @param categoryIds
	 * @return
	 */
	public List<Long> getAllNumIIdByCategoryIds( List<Long> categoryIds);

	/**
	 * 新增优选推手
	 * @param entity
	 */
	public void addMemberPrice(MemberPriceEntity entity);

	/**
	 * 修改关联推手
	 * @param entity
	 */
	public void updateMemberPrice(MemberPriceEntity entity);

	/**
	 * 根据推手id查询关联商品
	 * @param promoterId
	 * @return
	 */
	public List<MemberPriceEntity> getMemberPriceListByMid(Long promoterId, Integer count);

	/**
	 * 批量查询商品推手关联数据
	 *
	 * @param numIIds
	 * @return
	 */
	public Map<Long, List<MemberPriceEntity>> getMemberPriceByNumIIds(List<Long> numIIds);

	/**
	 * 批量查询商品型号
	 * @param ids
	 * @return
	 */
	public Map<Long, List<MallItemModelEntity>> getMallItemModelsByNummIds(Set<Long> ids);

	/**
	 * Single-item form of getMemberPriceByNumIIds. That method returns a Map keyed by item id with
	 * a list per item, while this one returns the list for one numIId.
	 */
	public List<MemberPriceEntity> getMemberPriceListByNumIId(Long numIId);

	/**
	 * @param setId
	 * @return
	 */
	public List<MallSetPromotionEntity> getMallSetPromotionListBySetId(Long setId);

	/**
	 * @param promotionId
	 * @return
	 */
	public List<Long> getSetIdByPromotionId(Long promotionId);

	/**
	 * 查询时间段内商品的支付总额
	 *
	 * @return
	 */
	public Long getItemBuyPaymentSum(Long numIiId, Date minDate, Date maxDate);


	/**
	 * 保存商品留言
	 * @param comment
	 * @return
	 */
	public Long insertItemComment(ItemCommentEntity comment);


	/**
	 * 统计商品留言数量
	 * @param page
	 * @return
	 */
	public Integer countItemCommentByNumIId(Long numIId, Boolean isOpt, Integer remoteAreaId, Integer page, Integer cpp);

	/**
	 * 获取用户在商品下的留言
	 * @param discount
	 * @return
	 */
	public List<ItemCommentEntity> getItemCommentByNumIId(Long uid, Long numIId, Integer discount);

	/**
	 * 获取商品卖点
	 * @param numIId
	 */
	public List<ItemSellPointEntity> getItemSellPoints(Long numIId);

	/**
	 * 获取商品留言列表
	 * @param discount
	 * @return
	 */
	public List<ItemCommentEntity> getItemCommentList(Long numIId, Integer discount);

	/**
	 * 添加商品留言回复
	 * @param reply
	 * @return
	 */
	public Long insertItemReply(ItemReplyEntity reply);

	/**
	 * 修改商品限购数量
	 * @param numIId
	 */
	public void updateItemDetailLimitCount(Long numIId, Integer discount);

	/**
	 * 修改商品目录id
	 * @param numIId
	 * @param did
	 * @return
	 */
	public Integer updateItemDetailTagetId(Long numIId, Long did);

	/**
	 * 根据sid查询商品
	 * @param sid
	 * @param status
	 * @return
	 */
	public List<MallItemDetailDataEntity> getItemDetailBySid(Long sid,
			Integer status, Integer page, Integer cpp);

	/**
	 * 获取商品中该评论最新的评论
	 * @return
	 */
	public MallItemCommentEntity getItemDetailCommentById(Long TopId, Integer status);

	/**
	 * 保存商品留言点赞记录
	 * @param entity
	 * @return
	 */
	public Long insertItemCommentLike(ItemCommentLikeEntity entity);

	/**
	 * 查询用户对留言的点赞记录
	 * @param uid
	 * @param commentId
	 * @return
	 */
	public ItemCommentLikeEntity getItemCommentLikeByCommentidAndUid(Long uid, Long commentId);

	/**
	 * 更新商品留言点赞记录
	 * @param entity
	 * @return
	 */
	public Integer updateItemCommentLikeById(ItemCommentLikeEntity entity);

	/**
	 * 根据类目查询商品ID列表
	 * @param tableId
	 * @return
	 */
	public List<Long> getItemIdListByCid(Long tableId);

	/**
	 * 修改留言
	 */
	public Integer updateItemCommentById(ItemCommentEntity entity);

	/**
	 * 增加商品销量
	 */
	public void addItemSaleVolume(Long numIId, Integer userCount);

	/**
	 * 查询用户购买当前商品的次数
	 * @param numIId
	 * @param uid
	 * @return
	 */
	public Long  getUserItemBuyRecordCount(Long numIId, Long uid);

	/**
	 * 查询条件下paymentsum的和
	 * @param uids
	 * @param start
	 * @param end
	 * @return
	 */
	public Long getUserCountSum(List<Long> uids, Date start, Date end);

	/**
	 * Takes a single Date, unlike the range queries such as getOidFromItemBuyRecord that take a
	 * min and a max. Which records relative to that date are returned is left to the
	 * implementation.
	 */
	public List<MallItemBuyerRecordEntity> getItemBuyRecordByTime(Long numIId,
			Date date);

	/**
	 * 查询卖家购买商品的订单
	 * @param numIIds
	 * @param shopId
	 * @return
	 */
	public List<MallItemBuyerRecordEntity> getItemBuyRecord(List<Long> numIIds,
			Long shopId, Integer preSaleType);

	/**
	 * 根据订单id删除购买记录
	 * @param oid
	 */
	public void deleteItemBuyRecordByOid(Long oid);

	/**
	 * 查询时间段内店铺的购买记录
	 * @param shopId
	 * @return
	 */
	public List<MallItemBuyerRecordEntity> getOidFromItemBuyRecord(Long shopId,
			Date minDate, Date maxDate);

	/**
	 * 查询时间段内的购买记录数量
	 */
	public Long getItemBuyRecordCount(Long numIiId, Date date, Date date2);

	/**
	 * 保存购买记录
	 */
	public void addItemBuyRecord(Long uid,Long numIId,Long shopId,Integer quantity, Long promoterId, Long oid, String detail);

	/**
	 * 新增主图
	 * @param numIId
	 * @return
	 */
	public Long addItemImg(Long numIId, MallItemImgEntity entity);

	/**
	 * 添加发货信息
	 */
	public void addSaleShipInfo(SaleShipInfoDataEntity entity);

	/**
	 * 更新发货信息
	 * @param entity
	 */
	public void updateSaleShipInfo(SaleShipInfoDataEntity entity);

	/**
	 * 查询所有发货信息
	 * @return
	 */
	public List<SaleShipInfoDataEntity> getSaleShipInfos();

	/**
	 * 查询发货信息
	 * @param shipInfoId
	 * @return
	 */
	public SaleShipInfoDataEntity getSaleShipInfoById(Long shipInfoId);

	/**
	 * Counterpart of addItemImg. addItemImg returns the new image's Long id, while this update
	 * returns nothing, so callers get no count of affected rows.
	 */
	public void updateItemImg(Long numIId, MallItemImgEntity itemImgEntity);

	/**
	 * 查询留言列表
	 * @param query
	 * @return
	 */
	public List<ItemCommentEntity> listItemCommentByQuery(ItemCommentQuery query);

	/**
	 * 统计留言数量
	 * @param query
	 * @return
	 */
	public Integer countItemCommentByQuery(ItemCommentQuery query);


	/**
	 * 初始化限时购商品型号
	 * @param discount
	 */
	public void initSecKillItemModel(Long discount);


	/**
	 * 更新限时购商品型号
	 * @param modelEntity
	 */
	public void updateSecKillItemModel(MallItemModelEntity modelEntity);

	/**
	 * 添加商品育儿卡
	 * @param entity
	 */
	public void addItemParentingCard(MallItemParentingCardEntity entity);

	/**
	 * 更新商品育儿卡
	 * @param entity
	 */
	public void updateItemParentingCard(MallItemParentingCardEntity entity);

	/**
	 * 批量查询商品育儿卡
	 * @param tempitemIds
	 * @return
	 */
	public List<MallItemParentingCardEntity> getItemParentingCardDetail(List<Long> tempitemIds);

	/**
	 * 查询商品育儿卡数量
	 * @param query
	 * @return
	 */
	public  int getItemParentingCardCountForOpt(MallItemParentingCardSearchEntity query);

	/**
	 * 查询商品育儿卡列表
	 * @param query
	 * @return
	 */
	public List<MallItemParentingCardEntity> getItemParentingCardListForOpt(MallItemParentingCardSearchEntity query);

	/**
	 * 查询限时购活动列表
	 * @return
	 */
	public List<MallSeckillEntity> getSeckillList(Integer start, Integer count, Integer status);

	/**
	 * 查询限时购商品
	 * @param seckillId
	 * @return
	 */
	public List<MallOptSeckillItemEntity> getSeckillItemList(Long seckillId, Integer start,
			Integer count);

	/**
	 * 根据seckillId查询限时购商品数量
	 * @param seckillId
	 * @return
	 */
	public Integer getSeckillItemCount(Long seckillId);

	/**
	 * 根据时间段查询限时购
	 * @param startTime
	 * @param endTime
	 * @param status
	 * @return
	 */
	public MallSeckillEntity getSeckillByScheduleInfo(Date startTime,
			Date endTime, Integer status);

	/**
	 * 统计限时购活动数量
	 * @param status
	 * @return
	 */
	public Integer getSeckillCount(Integer status);

	/**
	 * @param seckillId
	 * @param numIId
	 * @return
	 */
	public MallOptSeckillItemEntity getSeckillItemBySchItemId(Long seckillId,
			Long numIId);

	/**
	 * @param seckillEntity
	 */
	public Integer saveSeckill(MallSeckillEntity seckillEntity);

    /**
     * 获取模型参数
     *
     * @param numIId
     * @param cid
     * @return
     */
    public List<MallItemPropEntity> getItemPropList(Long numIId, Long cid);

    /**
     * 获取已选参数
     *
     * @param numIId
     * @param cid
     * @return
     */
    public List<MallOptItemPropDataEntity> getPropsByName(Long numIId, Long cid, String name);

    /**
     * 查询参数属性
     * @param propId
     * @return
     */
    public MallItemPropEntity getItemProp(Long propId);

	/**
	 * The result is a Map keyed by item id, so the order of numIIds is not carried into the return
	 * type, and duplicate ids in the input collapse into one key. Callers that need input order
	 * should walk their own list and look each id up. A single-id form is getSimpleItemById.
	 */
	public Map<Long, MallItemSimpleDataEntity> getSimpleItemByIds(List<Long> numIIds);

	/**
	 * Returns ids only, as Long values. The coupon entities themselves are not part of this
	 * interface.
	 */
	public List<Long> getCouponIdsBySetId(Long setId);

    /**
     * 删除商品型号
     * @param modelId
     */
    public void deleteItemModel(Long modelId);

    /**
     * 删除商品卖点
     * @param numIId
     */
    public void deleteItemSellPoints(Long numIId);

    /**
     * 保存商品卖点
     * @param entity
     */
    public void saveItemSellPoint(ItemSellPointEntity entity);

    /**
     * 删除限时购商品
     * @param entity
     */
    public void deleteSeckillItem(MallOptSeckillItemEntity entity);

    /**
     * 保存限时购商品
     * @param entity
     */
    public void saveSeckillItem(MallOptSeckillItemEntity entity);

    /**
     * 增加限时购商品关注数
     * @param entity
     */
    public void increaseSeckillItemFocus(MallOptSeckillItemEntity entity);

    /**
     * 根据id查询有效的spu
     * @param sid
     * @return
     */
    public MallSpuEntity getAliveSpuById(Long sid);

    /**
     * 查询商品平均星级
     * @param numIId
     * @param status
     * @return
     */
    public Double getAverageStarNumByNumIId(Long numIId, Integer status);

    /**
     * 查询目录项商品编号
     * @param type
     * @param did
     * @param page
     * @param cpp
     * @return
     */
    public List<Long> getDirectoryItemIds(Integer type, Long did, Integer page, Integer cpp);

    /**
     * 查询用户对商品的评论
     * @param uid
     * @param numIId
     * @return
     */
    public MallCommentEntity getGoodsComment(Long uid, Long numIId);

    /**
     * Returns a MallItemCommentEntity. getItemCommentById below takes a parameter with the same
     * name but returns an ItemCommentEntity, so the two lookups give different types and cannot
     * stand in for each other.
     */
    public MallItemCommentEntity getItemComment(Long commentId);

    /**
     * Returns an ItemCommentEntity, the type written by insertItemComment and changed by
     * updateItemCommentById. For the MallItemCommentEntity form, use getItemComment above.
     */
    public ItemCommentEntity getItemCommentById(Long commentId);

    /**
     * 查询商品置顶评论
     * @param numIId
     * @param status
     * @return
     */
    public MallItemCommentEntity getItemCommentTopByNumIId(Long numIId, Integer status);

    /**
     * 根据sid查询商品数量
     * @param sid
     * @param status
     * @return
     */
    public Integer getItemCountBySid(Long sid, Integer status);

    /**
     * 查询商品图片
     * @param numIId
     * @return
     */
    public List<MallItemImgEntity> getItemImgs(Long numIId);

    /**
     * 查询商品型号
     * @param modelId
     * @return
     */
    public MallItemModelEntity getItemModel(Long modelId);

    /**
     * 查询商品限时购信息
     * @param numIId
     * @return
     */
    public MallSeckillDataEntity getItemSeckill(Long numIId);

    /**
     * 查询商品标签列表
     * @param numIId
     * @return
     */
    public List<MallTagEntity> getItemTagList(Long numIId);

    /**
     * Reads back one target by the Long id that addItemTargetEntity returns.
     * updateItemTargetEntity returns an Integer rather than an id.
     */
    public MallItemTargetEntity getItemTargetById(Long id);

    /**
     * 查询集合中商品数量
     * @param type
     * @param name
     * @param setId
     * @return
     */
    public Integer getItemsFromSetCount(String type, String name, Long setId,
            List<Long> firstItemIds, Integer start, Integer count);

    /**
     * 查询集合中的商品简要信息
     * @param type
     * @param name
     * @param setId
     * @return
     */
    public MallItemSimpleDataListEntity getSimpleItemsFromSet(String type, String name, Long setId,
            List<Long> firstItemIds, Integer start, Integer count);

    /**
     * custom is a boxed Integer filter alongside sid. The result holds item ids only, with no
     * paging arguments.
     */
    public List<Long> getMallItemNumIIdsBySidAndCustom(Long sid, Integer custom);

    /**
     * Seckill ids are Integer here and in saveSeckill's return value and
     * getSeckillItemListBySeckillId. getSeckillItemList, getSeckillItemCount and
     * getSeckillItemBySchItemId take the seckill id as a Long instead, so values move between the
     * two widths depending on the call.
     */
    public MallSeckillEntity getSeckillById(Integer seckillId);

    /**
     * Returns at most one MallSeckillEntity for an item. If an item can sit in several seckills,
     * which one comes back is up to the implementation.
     */
    public MallSeckillEntity getSeckillByNumIId(Long numIId);

    /**
     * Single-result lookup by a Long scheduleId. getSeckillByScheduleInfo is the form that matches
     * on a start and end time instead.
     */
    public MallSeckillEntity getSeckillByScheduleId(Long scheduleId);

    /**
     * Unpaged form keyed by an Integer seckillId. getSeckillItemList takes a Long seckillId with
     * start and count for paging.
     */
    public List<MallOptSeckillItemEntity> getSeckillItemListBySeckillId(Integer seckillId);

    /**
     * Single MallOptSeckillItemEntity for one Long seqId.
     */
    public MallOptSeckillItemEntity getSeckillitemBySeqId(Long seqId);

    /**
     * 查询商品所属集合id
     * @param numIId
     * @return
     */
    public List<Long> getSetIdsByNumIId(Long numIId);

    /**
     * 查询集合商品数量
     * @param setId
     * @return
     */
    public Integer getSetItemCount(Long setId);

    /**
     * 查询集合商品列表
     * @param setId
     * @param start
     * @param count
     * @return
     */
    public List<MallOptSetItemEntity> getSetItemList(Long setId, Integer start, Integer count);

    /**
     * Different from getSetItemCount(Long setId) just above. This one also takes a numIId and
     * returns a Long, while that one returns an Integer. The names differ by one letter, so check
     * which is meant.
     */
    public Long getSetItemsCount(Long setId, Long numIId);

    /**
     * Single-id form of getSimpleItemByIds, returning the entity directly rather than inside a
     * Map.
     */
    public MallItemSimpleDataEntity getSimpleItemById(Long numIId);

    /**
     * 保存商品详细信息
     * @param entity
     * @param uid
     * @return
     */
    public Long saveItemDetail(MallOptItemDataEntity entity, Long uid);

    /**
     * 更新特权活动状态
     * @param promotionId
     * @param status
     * @param cid
     */
    public void updateMallSetPromotionStatus(Long promotionId, Integer status, Long cid);
}
