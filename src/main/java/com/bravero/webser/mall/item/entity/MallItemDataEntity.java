/*
 * Holds a mall item's display and sale data as a serializable bean. Each field is private and is
 * reached only through a plain getter and setter, with no logic between them. Nested entities and
 * lists (models, images, properties, recommendations, sell points) are stored by reference, so the
 * object a caller passes in is the one later getters return. MallItemDetailDataEntity extends this
 * class, so detail objects carry every field here as well. saleState, isLiked and showQuantity
 * start with a value; every other field starts null until it is set.
 */
package com.bravero.webser.mall.item.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MallItemDataEntity implements Serializable {
    
    /**
     * Fixed version id checked on deserialization. Changing it makes previously serialized
     * instances fail with InvalidClassException, including subclass instances that inherit these
     * fields.
     */
    private static final long serialVersionUID = 4479951323198885359L;

    private CategoryOptEntity category;
    
    private Date delistTime;
    
    private String desc;

    private String detailUrl;
    
    private String intro;
    
    /**
     * Declared as ArrayList rather than List, so the setter only accepts an ArrayList. A caller
     * holding another List implementation has to copy it first.
     */
    private ArrayList<MallItemRecommendEntity> recommends;

    private String recommendTitle; // 推荐商品的title
    
    private String url;

    private String innerUrl;
    
    private List<MallItemModelEntity> models;
    
    private String tags;
    
    private String title;
    
    private Date createTime;
    
    /**
     * quantity and holdQuantity are Integer wrappers that stay null until set, so reading either
     * into an int before then throws NullPointerException.
     */
    private Integer quantity;

    private Integer order;
    
    private Date listTime;
    
    private List<MallItemImgEntity> itemImgs;
    
    private Long numIId;
    
    private Long inactiveId;
    
    /**
     * price, pricePro, postFee and minPrice are Long wrappers with no unit or range enforced here.
     * Each stays null until its setter runs, and nothing keeps minPrice in step with price.
     */
    private Long price;
    
    private Long minPrice; // 最小价格
    
    private List<MallItemPropDataEntity> props;
    
    private MallTagListEntity tagList;
    
    private Long pricePro;
    
    private Long postFee;

    /**
     * Starts at 0 rather than null, so an object that never had setSaleState called still reports
     * 0. Passing null to the setter replaces that default.
     */
    private Integer saleState = 0; //0默认状态
    
    private MallSeckillDataEntity secData;
    
    private MallItemCommentEntity comment;// 评论内容
    
    private List<ItemSellPointEntity> sellPointList; // 卖点列表
    
    private MallSellerEntity seller;

    private Integer holdQuantity;
    
    private Integer saleVolume;
    
    /**
     * Boolean wrapper seeded with false so unset objects read false. setIsLiked(null) can still
     * make the getter return null, which throws if auto-unboxed in a condition.
     */
    private Boolean isLiked = false; // 是否已喜欢
    
    private Integer global;

    private Integer custom;
    
    private Integer limitCount;
    
    private String remark;
    
    private Integer showCount;

    private Double rate;
    
    private MallBrandEntity brand;// 如果涉及到品牌的调用

    private SaleShipInfoEntity shipInfo;

    private SaleCartRebateTipEntity cartRebateTip;
    
    private String secret;

    private String saleTip;

    /**
     * Same pattern as isLiked: it defaults to false, but the setter accepts null.
     */
    private Boolean showQuantity = false;

    private MallItemBuyerTrailEntity buyerTrail; //买家履历

    private String shareUrl;

    private String quantityTip; //库存预警提示语

    private Integer includedRate; //保税仓口岸税率

    public CategoryOptEntity getCategory() {
        return category;
    }

    public void setCategory(CategoryOptEntity category) {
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
        return this.numIId;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getTitle() {
        return this.title;
    }

    /**
     * Date is mutable and the setter keeps the caller's instance, so changing that Date afterwards
     * also changes createTime here. The same holds for listTime and delistTime.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
    
    public Date getCreateTime() {
        return this.createTime;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
    
    public String getDesc() {
        return this.desc;
    }

    /**
     * Stores the given list itself, not a copy. Later adds or removes on the caller's list, or on
     * the one returned by getModels, change this item's models.
     */
    public void setModels(List<MallItemModelEntity> models) {
        this.models = models;
    }

    public List<MallItemModelEntity> getModels() {
        return this.models;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
    
    public Integer getQuantity() {
        return this.quantity;
    }

    public void setListTime(Date listTime) {
        this.listTime = listTime;
    }
    
    public Date getListTime() {
        return this.listTime;
    }

    public void setDelistTime(Date delistTime) {
        this.delistTime = delistTime;
    }
    
    public Date getDelistTime() {
        return this.delistTime;
    }

    /**
     * Same reference handling as setModels: the image list is kept as passed, and a null argument
     * leaves getItemImgs returning null.
     */
    public void setItemImgs(List<MallItemImgEntity> itemImgs) {
        this.itemImgs = itemImgs;
    }
    
    public List<MallItemImgEntity> getItemImgs() {
        return this.itemImgs;
    }

    public void setPrice(Long price) {
        this.price = price;
    }
    
    public Long getPrice() {
        return this.price;
    }

    public void setSeller(MallSellerEntity seller) {
        this.seller = seller;
    }
    
    public MallSellerEntity getSeller() {
        return this.seller;
    }

    public void setSaleVolume(Integer saleVolume) {
        this.saleVolume = saleVolume;
    }
    
    public Integer getSaleVolume() {
        return this.saleVolume;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
    
    public String getTags() {
        return this.tags;
    }
    
    /**
     * Writes the status field declared further down. Java lets methods reference fields regardless
     * of declaration order, and status is null until this runs.
     */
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
        return this.postFee;
    }

    public void setPricePro(Long pricePro) {
        this.pricePro = pricePro;
    }
    
    public Long getPricePro() {
        return this.pricePro;
    }

    public void setHoldQuantity(Integer holdQuantity) {
        this.holdQuantity = holdQuantity;
    }
    
    public Integer getHoldQuantity() {
        return this.holdQuantity;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    
    public String getUrl() {
        return this.url;
    }
    
    /**
     * Unlike saleState, has no initial value.
     */
    private Integer status;

    public MallTagListEntity getTagList() {
        return tagList;
    }

    public void setTagList(MallTagListEntity tagList) {
        this.tagList = tagList;
    }

    public List<MallItemPropDataEntity> getProps() {
        return props;
    }

    public void setProps(List<MallItemPropDataEntity> props) {
        this.props = props;
    }

    /**
     * Returns the stored ArrayList itself, so callers that modify it change this item's
     * recommendations directly.
     */
    public ArrayList<MallItemRecommendEntity> getRecommends() {
        return recommends;
    }

    public void setRecommends(ArrayList<MallItemRecommendEntity> recommends) {
        this.recommends = recommends;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public MallItemCommentEntity getComment() {
        return comment;
    }

    public void setComment(MallItemCommentEntity comment) {
        this.comment = comment;
    }

    public Integer getSaleState() {
        return saleState;
    }

    public void setSaleState(Integer saleState) {
        this.saleState = saleState;
    }

    public MallSeckillDataEntity getSecData() {
        return secData;
    }

    public void setSecData(MallSeckillDataEntity secData) {
        this.secData = secData;
    }

    /**
     * Because the getter is named getIsLiked, bean introspection names the property isLiked, not
     * liked.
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
        return this.limitCount;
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

    /**
     * Double wrapper with no range applied here; null until set.
     */
    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public MallBrandEntity getBrand() {
        return brand;
    }

    public void setBrand(MallBrandEntity brand) {
        this.brand = brand;
    }

    public SaleShipInfoEntity getShipInfo() {
        return shipInfo;
    }

    public void setShipInfo(SaleShipInfoEntity shipInfo) {
        this.shipInfo = shipInfo;
    }

    public SaleCartRebateTipEntity getCartRebateTip() {
        return cartRebateTip;
    }

    public void setCartRebateTip(SaleCartRebateTipEntity cartRebateTip) {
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

    public MallItemBuyerTrailEntity getBuyerTrail() {
        return buyerTrail;
    }

    public void setBuyerTrail(MallItemBuyerTrailEntity buyerTrail) {
        this.buyerTrail = buyerTrail;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getQuantityTip() {
        return this.quantityTip;
    }

    public void setQuantityTip(String quantityTip) {
        this.quantityTip = quantityTip;
    }

    public String getInnerUrl() {
        return this.innerUrl;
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

    public Integer getIncludedRate() {
        return includedRate;
    }

    public void setIncludedRate(Integer includedRate) {
        this.includedRate = includedRate;
    }

    /**
     * Returns the same list object given to setSellPointList, or null if it was never set. Edits
     * made through it show up here.
     */
    public List<ItemSellPointEntity> getSellPointList() {
        return sellPointList;
    }

    public void setSellPointList(List<ItemSellPointEntity> sellPointList) {
        this.sellPointList = sellPointList;
    }

}
