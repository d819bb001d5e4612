/*
 * Holds the full description of one mall item as a mutable bean: key and title, prices and stock
 * counts, list and create times, display texts and links, and nested seller, brand, shipping,
 * comment, tag, seckill, member and recommendation objects. Each property is a private field read
 * through a plain getter and, for most of them, written through a plain setter, with no checks,
 * conversion or copying. Only saleState, showQuantity and isLiked start with values (0, false,
 * false); every other field starts null until set. MallItemDataListRes groups these items into a
 * response list.
 */
package com.bravero.webser.mall.api;

import com.dw.btime.dto.mall.SaleCartTipCell;
import com.dw.btime.dto.mall.ItemSellPointData;
import com.dw.btime.dto.mall.MallBrand;
import com.dw.btime.dto.mall.MallItemImg;
import com.dw.btime.dto.mall.MallItemMemberData;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.MallSeckillData;
import com.dw.btime.dto.mall.MallSeller;
import com.bravero.webser.base.BaseObject;
import com.bravero.webser.mall.api.sale.SaleCartRebateTip;
import com.dw.btime.dto.mall.sale.SaleCartTip;
import com.bravero.webser.mall.api.sale.SaleShipInfo;
import com.bravero.webser.mall.opt.CategoryOpt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MallItemData extends  BaseObject{
	/**
	 * Category option attached to the item; it is held by reference like the other nested objects.
	 */
	private CategoryOpt category;
	
	/**
	 * Item key. MallItemPriceInfo, MallItemRecommend and MallItemVirtualCurrency each carry a
	 * numIId of the same Long type, so their entries can be matched to an item by it.
	 */
	private Long numIId;
	/**
	 * The class does no arithmetic, rounding or comparison on price, postFee, pricePro or
	 * minPrice; each comes back exactly as set, and a null stays null.
	 */
	private Long price;
	private List<MallItemPropData> props;
	private List<MallItemModel> models;
	private String title;
	private Long postFee;
	private String desc;
	private String tags;
	private String intro;
	private Long pricePro;
	/**
	 * Counters such as saleVolume, quantity, holdQuantity and limitCount are Integer wrappers:
	 * null means never set, and unboxing a null into an int throws NullPointerException.
	 */
	private Integer saleVolume;
	private Integer quantity; //在库数量
	private Integer holdQuantity; //占用库存
	private String url;
	private String detailUrl;
	/**
	 * Two tag sources sit side by side, this tagList and the plain tags string above; neither
	 * accessor reads or updates the other.
	 */
	private MallTagList tagList;
	private MallItemComment comment;
	private Integer global;//是否是全球购商品
	/**
	 * Because of the single-type import, this is com.dw.btime.dto.mall.MallItemRecommend, not the
	 * class of the same name in this package; the declared ArrayList type also means setRecommends
	 * accepts only an ArrayList, not any List.
	 */
	private ArrayList<MallItemRecommend> recommends;
	/**
	 * listTime, createTime and delistTime are java.util.Date objects returned as stored, so
	 * mutating a returned Date alters the item's own value.
	 */
	private Date listTime;
	private Integer status;
	/**
	 * Starts at 0 instead of null, so an item whose setter never runs still reports 0;
	 * setSaleState(null) can still clear it.
	 */
	private Integer saleState = 0;
	private Integer limitCount;
	private Integer custom;//是否定制商品
	private String remark;
	private Integer showCount;//全球购商品中，是否展示价格区间，1：展示，0：不展示
	private Long minPrice;
	private Long inactiveId;//失效商品关联ID
	private Double rate;
	private MallBrand brand;
	private SaleShipInfo shipInfo;
	/**
	 * saleTip, quantityTip and the other display strings are stored verbatim; no formatting,
	 * trimming or length check happens here.
	 */
	private String saleTip;
	private String quantityTip;
	private String secret;
	private SaleCartRebateTip cartRebateTip;
	private String rebateInfoPrefix;
	private String recommendTitle;
	private String titleSideDes;
	/**
	 * Defaults to false for the same reason as saleState, so getShowQuantity returns false rather
	 * than null until it is set.
	 */
	private Boolean showQuantity = false;
	private MallItemBuyerTrail buyerTrail;
	private String shareUrl;
	/**
	 * Also defaults to false; because the getter is named getIsLiked, JavaBeans naming exposes the
	 * property as isLiked, not liked.
	 */
	private Boolean isLiked = false;
	private List<ItemSellPointData> sellPointList;
	private String innerUrl;
	/**
	 * SaleCartTip comes from com.dw.btime.dto.mall.sale, while cartRebateTip above uses the type
	 * from the webser sale package.
	 */
	private List<SaleCartTip> saleCartTips;//购物车提示文案列表
	private MallItemMemberData itemMemberData;
	private MallSeller seller;
	private String tagListTitle;
	private MallSeckillData secData;
	private String seedingTitle;
	/**
	 * Same imported MallItemRecommend type as recommends, but declared as List, so any List
	 * implementation is accepted.
	 */
	private List<MallItemRecommend> seedingRecommends;
	
	private String priceProTitle;//最优惠活动文案
	private List<MallItemImg> itemImgs;
	/**
	 * order is only stored; nothing in this class sorts or compares items by it.
	 */
	private Integer order;
	
	public CategoryOpt getCategory() {
		return category;
	}
	public void setCategory(CategoryOpt category) {
		this.category = category;
	}
	public Integer getOrder() {
		return order;
	}
	public void setOrder(Integer order) {
		this.order = order;
	}
	public void setNumIId(Long numIId) {
		this.numIId = numIId;
	}
	public Long getNumIId() {
		return numIId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	/**
	 * Declared between accessors, as delistTime is further down; placement has no effect and both
	 * start null like the other unset fields.
	 */
	private Date createTime;
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getDesc() {
		return desc;
	}
	/**
	 * Setters throughout store the given reference, so later changes to the caller's list or
	 * object show up in this item too.
	 */
	public void setModels(List<MallItemModel> models) {
		this.models = models;
	}
	/**
	 * Returns the stored list itself, so a caller that adds or removes models changes this item.
	 */
	public List<MallItemModel> getModels() {
		return models;
	}
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
	public Integer getQuantity() {
		return quantity;
	}
	public void setListTime(Date listTime) {
		this.listTime = listTime;
	}
	public Date getListTime() {
		return listTime;
	}
	private Date delistTime;
	public void setDelistTime(Date delistTime) {
		this.delistTime = delistTime;
	}
	public Date getDelistTime() {
		return delistTime;
	}
	public void setItemImgs(List<MallItemImg> itemImgs) {
		this.itemImgs = itemImgs;
	}
	public List<MallItemImg> getItemImgs() {
		return itemImgs;
	}
	public void setPrice(Long price) {
		this.price = price;
	}
	public Long getPrice() {
		return price;
	}
	public void setSeller(MallSeller seller) {
		this.seller = seller;
	}
	public MallSeller getSeller() {
		return seller;
	}
	public void setSaleVolume(Integer saleVolume) {
		this.saleVolume = saleVolume;
	}
	public Integer getSaleVolume() {
		return saleVolume;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public String getTags() {
		return tags;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public Integer getStatus() {
		return status;
	}
	public void setPostFee(Long postFee) {
		this.postFee = postFee;
	}
	public Long getPostFee() {
		return postFee;
	}
	public void setPricePro(Long pricePro) {
		this.pricePro = pricePro;
	}
	public Long getPricePro() {
		return pricePro;
	}
	public void setHoldQuantity(Integer holdQuantity) {
		this.holdQuantity = holdQuantity;
	}
	public Integer getHoldQuantity() {
		return holdQuantity;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl() {
		return url;
	}
	public MallTagList getTagList() {
		return tagList;
	}
	public void setTagList(MallTagList tagList) {
		this.tagList = tagList;
	}
	/**
	 * MallItemPropData resolves from this package, since no import names it.
	 */
	public List<MallItemPropData> getProps() {
		return props;
	}
	public void setProps(List<MallItemPropData> props) {
		this.props = props;
	}
	/**
	 * Returns the concrete ArrayList, so callers get ArrayList methods without a cast.
	 */
	public ArrayList<MallItemRecommend> getRecommends() {
		return recommends;
	}
	public void setRecommends(ArrayList<MallItemRecommend> recommends) {
		this.recommends = recommends;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public MallItemComment getComment() {
		return comment;
	}
	public void setComment(MallItemComment comment) {
		this.comment = comment;
	}
	public Integer getSaleState() {
		return saleState;
	}
	public void setSaleState(Integer saleState) {
		this.saleState = saleState;
	}
	public MallSeckillData getSecData() {
		return secData;
	}
	public void setSecData(MallSeckillData secData) {
		this.secData = secData;
	}
	/**
	 * Returns the Boolean object; a caller testing it in a condition unboxes it and throws if
	 * setIsLiked(null) was called.
	 */
	public Boolean getIsLiked() {
		return isLiked;
	}
	public void setIsLiked(Boolean isLiked) {
		this.isLiked = isLiked;
	}
	public Integer getGlobal() {
		return global;
	}
	public void setGlobal(Integer global) {
		this.global = global;
	}
	public void setLimitCount(Integer limitCount) {
		this.limitCount = limitCount;
	}
	public Integer getLimitCount() {
		return limitCount;
	}
	public Integer getCustom() {
		return custom;
	}
	public void setCustom(Integer custom) {
		this.custom = custom;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public Integer getShowCount() {
		return showCount;
	}
	public void setShowCount(Integer showCount) {
		this.showCount = showCount;
	}
	public Long getInactiveId() {
		return inactiveId;
	}
	public void setInactiveId(Long inactiveId) {
		this.inactiveId = inactiveId;
	}
	public Double getRate() {
		return rate;
	}
	public void setRate(Double rate) {
		this.rate = rate;
	}
	public MallBrand getBrand() {
		return brand;
	}
	public void setBrand(MallBrand brand) {
		this.brand = brand;
	}
	public SaleShipInfo getShipInfo() {
		return shipInfo;
	}
	public void setShipInfo(SaleShipInfo shipInfo) {
		this.shipInfo = shipInfo;
	}
	public SaleCartRebateTip getCartRebateTip() {
		return cartRebateTip;
	}
	public void setCartRebateTip(SaleCartRebateTip cartRebateTip) {
		this.cartRebateTip = cartRebateTip;
	}
	public String getSecret() {
		return secret;
	}
	public void setSecret(String secret) {
		this.secret = secret;
	}
	public String getSaleTip() {
		return saleTip;
	}
	public void setSaleTip(String saleTip) {
		this.saleTip = saleTip;
	}
	public String getRecommendTitle() {
		return recommendTitle;
	}
	public void setRecommendTitle(String recommendTitle) {
		this.recommendTitle = recommendTitle;
	}
	public Boolean getShowQuantity() {
		return showQuantity;
	}
	public void setShowQuantity(Boolean showQuantity) {
		this.showQuantity = showQuantity;
	}
	public String getDetailUrl() {
		return detailUrl;
	}
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
	public MallItemBuyerTrail getBuyerTrail() {
		return buyerTrail;
	}
	public void setBuyerTrail(MallItemBuyerTrail buyerTrail) {
		this.buyerTrail = buyerTrail;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public String getQuantityTip() {
		return quantityTip;
	}
	public void setQuantityTip(String quantityTip) {
		this.quantityTip = quantityTip;
	}
	public String getInnerUrl() {
		return innerUrl;
	}
	public void setInnerUrl(String innerUrl) {
		this.innerUrl = innerUrl;
	}
	public Long getMinPrice() {
		return minPrice;
	}
	public void setMinPrice(Long minPrice) {
		this.minPrice = minPrice;
	}
	public List<SaleCartTip> getSaleCartTips() {
		return saleCartTips;
	}
	public void setSaleCartTips(List<SaleCartTip> saleCartTips) {
		this.saleCartTips = saleCartTips;
	}
	public List<ItemSellPointData> getSellPointList() {
		return sellPointList;
	}
	public void setSellPointList(List<ItemSellPointData> sellPointList) {
		this.sellPointList = sellPointList;
	}
	public String getPriceProTitle() {
		return priceProTitle;
	}
	public void setPriceProTitle(String priceProTitle) {
		this.priceProTitle = priceProTitle;
	}
	public String getTitleSideDes() {
		return titleSideDes;
	}
	public void setTitleSideDes(String titleSideDes) {
		this.titleSideDes = titleSideDes;
	}
	public MallItemMemberData getItemMemberData() {
		return itemMemberData;
	}
	public void setItemMemberData(MallItemMemberData itemMemberData) {
		this.itemMemberData = itemMemberData;
	}
	public String getTagListTitle() {
		return tagListTitle;
	}
	public void setTagListTitle(String tagListTitle) {
		this.tagListTitle = tagListTitle;
	}
	public String getRebateInfoPrefix() {
		return rebateInfoPrefix;
	}
	public void setRebateInfoPrefix(String rebateInfoPrefix) {
		this.rebateInfoPrefix = rebateInfoPrefix;
	}
	public String getSeedingTitle() {
		return seedingTitle;
	}
	public void setSeedingTitle(String seedingTitle) {
		this.seedingTitle = seedingTitle;
	}
	public List<MallItemRecommend> getSeedingRecommends() {
		return seedingRecommends;
	}
	public void setSeedingRecommends(List<MallItemRecommend> seedingRecommends) {
		this.seedingRecommends = seedingRecommends;
	}

    private String imUrl;

    public String getImUrl() {
        return imUrl;
    }

    private List<SaleCartTipCell> cells;

    public List<SaleCartTipCell> getCells() {
        return cells;
    }

    private String activityInfoPrefix;

    public String getActivityInfoPrefix() {
        return activityInfoPrefix;
    }

    private String miniProUrl;

    public String getMiniProUrl() {
        return miniProUrl;
    }
}
