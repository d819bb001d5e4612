/*
 * Mutable Serializable holder that gathers the data for one item in a single object. It holds Long
 * ids, month bounds and gender, view, click, post and sale counters in overall and recent pairs,
 * stock and price values, timestamps, texts and links. It also holds nested objects for images,
 * props, models, seller, comment, tags, brand, shipping, rebate tip, recommendations, seckill
 * data, buyer trail and category. Every setter stores its argument as is and every getter returns
 * it, with no checks and no derived fields. Java serialization of a filled instance succeeds only
 * if every nested object and list element reachable from it is itself Serializable.
 */
package com.bravero.webser.mall.opt;

import com.bravero.webser.mall.api.MallItemBuyerTrail;
import com.bravero.webser.mall.api.MallItemComment;
import com.bravero.webser.mall.api.MallItemPropData;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.bravero.webser.mall.api.MallTagList;
import com.bravero.webser.mall.api.sale.SaleCartRebateTip;
import com.bravero.webser.mall.api.sale.SaleShipInfo;
import com.dw.btime.dto.mall.MallBrand;
import com.dw.btime.dto.mall.MallItemImg;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.dto.mall.MallSeckillData;
import com.dw.btime.dto.mall.MallSeller;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.io.Serializable;

public class MallOptItemData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long did;

    public Long getDid() {
        return did;
    }

    public void setDid(Long did) {
        this.did = did;
    }

    /**
     * startMonth and endMonth are stored unchecked; nothing keeps startMonth at or below endMonth,
     * and either one may be null.
     */
    private Integer startMonth;

    public Integer getStartMonth() {
        return startMonth;
    }

    public void setStartMonth(Integer startMonth) {
        this.startMonth = startMonth;
    }

    private Integer endMonth;

    public Integer getEndMonth() {
        return endMonth;
    }

    public void setEndMonth(Integer endMonth) {
        this.endMonth = endMonth;
    }

    /**
     * gender is a free String; no fixed set of values is enforced here.
     */
    private String gender;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * The counters postNum, postViewUv, postSaleVol, viewUv and clickUv are boxed Longs that start
     * as null, so code that adds to them must handle null before unboxing.
     */
    private Long postNum;

    public Long getPostNum() {
        return postNum;
    }

    public void setPostNum(Long postNum) {
        this.postNum = postNum;
    }

    private Long postViewUv;

    public Long getPostViewUv() {
        return postViewUv;
    }

    public void setPostViewUv(Long postViewUv) {
        this.postViewUv = postViewUv;
    }

    private Long postSaleVol;

    public Long getPostSaleVol() {
        return postSaleVol;
    }

    public void setPostSaleVol(Long postSaleVol) {
        this.postSaleVol = postSaleVol;
    }

    private Long viewUv;

    public Long getViewUv() {
        return viewUv;
    }

    public void setViewUv(Long viewUv) {
        this.viewUv = viewUv;
    }

    private Long clickUv;

    public Long getClickUv() {
        return clickUv;
    }

    public void setClickUv(Long clickUv) {
        this.clickUv = clickUv;
    }

    /**
     * Each recent counter is a field of its own; setting it never updates the matching overall
     * counter, and setting an overall counter never updates it.
     */
    private Long recentPostNum;

    public Long getRecentPostNum() {
        return recentPostNum;
    }

    public void setRecentPostNum(Long recentPostNum) {
        this.recentPostNum = recentPostNum;
    }

    private Long recentPostViewUv;

    public Long getRecentPostViewUv() {
        return recentPostViewUv;
    }

    public void setRecentPostViewUv(Long recentPostViewUv) {
        this.recentPostViewUv = recentPostViewUv;
    }

    private Long recentViewUv;

    public Long getRecentViewUv() {
        return recentViewUv;
    }

    public void setRecentViewUv(Long recentViewUv) {
        this.recentViewUv = recentViewUv;
    }

    private Long recentClickUv;

    public Long getRecentClickUv() {
        return recentClickUv;
    }

    public void setRecentClickUv(Long recentClickUv) {
        this.recentClickUv = recentClickUv;
    }

    private Long recentPostSaleVol;

    public Long getRecentPostSaleVol() {
        return recentPostSaleVol;
    }

    public void setRecentPostSaleVol(Long recentPostSaleVol) {
        this.recentPostSaleVol = recentPostSaleVol;
    }

    private Long brandid;

    public Long getBrandid() {
        return brandid;
    }

    public void setBrandid(Long brandid) {
        this.brandid = brandid;
    }

    /**
     * cid is stored exactly as given and is not checked against the nested category object.
     */
    private Long cid;

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    private Long sid;

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    /**
     * itemWeight and itemSize are Strings, so their type implies no unit or numeric form.
     */
    private String itemWeight;

    public String getItemWeight() {
        return itemWeight;
    }

    public void setItemWeight(String itemWeight) {
        this.itemWeight = itemWeight;
    }

    private String itemSize;

    public String getItemSize() {
        return itemSize;
    }

    public void setItemSize(String itemSize) {
        this.itemSize = itemSize;
    }

    /**
     * countryId and repositoryId are boxed Longs with no lookup or check against any other field.
     */
    private Long countryId;

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    private Long repositoryId;

    public Long getRepositoryId() {
        return repositoryId;
    }

    public void setRepositoryId(Long repositoryId) {
        this.repositoryId = repositoryId;
    }

    /**
     * itemNo is a String, so leading zeros or letters in it are kept exactly as given.
     */
    private String itemNo;

    public String getItemNo() {
        return itemNo;
    }

    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    /**
     * minPrice is stored apart from price and pricePro; nothing here recomputes it from models or
     * keeps it at or below price.
     */
    private Long minPrice;

    public Long getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(Long minPrice) {
        this.minPrice = minPrice;
    }

    /**
     * numIId is a boxed Long that stays null until it is set.
     */
    private Long numIId;

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    private String secret;

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * desc and intro are separate strings; neither is filled from the other.
     */
    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    private String intro;

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * postFee is a boxed Long with no unit fixed here, and it is kept separate from price.
     */
    private Long postFee;

    public Long getPostFee() {
        return postFee;
    }

    public void setPostFee(Long postFee) {
        this.postFee = postFee;
    }

    /**
     * createTime is a mutable Date that the getter returns without copying.
     */
    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    private Date listTime;

    public Date getListTime() {
        return listTime;
    }

    public void setListTime(Date listTime) {
        this.listTime = listTime;
    }

    /**
     * listTime and delistTime are mutable Dates returned as stored, and nothing checks that
     * delistTime falls after listTime.
     */
    private Date delistTime;

    public Date getDelistTime() {
        return delistTime;
    }

    public void setDelistTime(Date delistTime) {
        this.delistTime = delistTime;
    }

    /**
     * holdQuantity and quantity are independent Integers and no method here subtracts one from the
     * other, so a value such as quantity 5 with holdQuantity 8 is kept as given.
     */
    private Integer holdQuantity;

    public Integer getHoldQuantity() {
        return holdQuantity;
    }

    public void setHoldQuantity(Integer holdQuantity) {
        this.holdQuantity = holdQuantity;
    }

    private Integer quantity;

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * price and pricePro are Longs; unboxing a null one into long arithmetic throws
     * NullPointerException.
     */
    private Long price;

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    private Long pricePro;

    public Long getPricePro() {
        return pricePro;
    }

    public void setPricePro(Long pricePro) {
        this.pricePro = pricePro;
    }

    private Integer saleVolume;

    public Integer getSaleVolume() {
        return saleVolume;
    }

    public void setSaleVolume(Integer saleVolume) {
        this.saleVolume = saleVolume;
    }

    /**
     * tags is a single String, separate from the structured tagList; changing one does not touch
     * the other.
     */
    private String tags;

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * recommendNums is an Integer stored apart from the recommends list; it is not updated from
     * that list's size.
     */
    private Integer recommendNums;

    public Integer getRecommendNums() {
        return recommendNums;
    }

    public void setRecommendNums(Integer recommendNums) {
        this.recommendNums = recommendNums;
    }

    /**
     * The list reference is stored and returned as is, not copied, so adding or removing images
     * through the getter changes this object's list.
     */
    private List<MallItemImg> itemImgs;

    public List<MallItemImg> getItemImgs() {
        return itemImgs;
    }

    public void setItemImgs(List<MallItemImg> itemImgs) {
        this.itemImgs = itemImgs;
    }

    private List<MallItemPropData> props;

    public List<MallItemPropData> getProps() {
        return props;
    }

    public void setProps(List<MallItemPropData> props) {
        this.props = props;
    }

    /**
     * models keeps the caller's list, and a null list is stored as null rather than replaced by an
     * empty one.
     */
    private List<MallItemModel> models;

    public List<MallItemModel> getModels() {
        return models;
    }

    public void setModels(List<MallItemModel> models) {
        this.models = models;
    }

    /**
     * seller, comment and tagList keep the caller's object references, so later changes to those
     * objects show through here.
     */
    private MallSeller seller;

    public MallSeller getSeller() {
        return seller;
    }

    public void setSeller(MallSeller seller) {
        this.seller = seller;
    }

    private MallItemComment comment;

    public MallItemComment getComment() {
        return comment;
    }

    public void setComment(MallItemComment comment) {
        this.comment = comment;
    }

    private MallTagList tagList;

    public MallTagList getTagList() {
        return tagList;
    }

    public void setTagList(MallTagList tagList) {
        this.tagList = tagList;
    }

    /**
     * global is a plain Integer, and no values are checked here.
     */
    private Integer global;

    public Integer getGlobal() {
        return global;
    }

    public void setGlobal(Integer global) {
        this.global = global;
    }

    /**
     * Declared as ArrayList rather than List, so the setter accepts only ArrayList instances, and
     * a List of another kind must be copied into one first.
     */
    private ArrayList<MallItemRecommend> recommends;

    public ArrayList<MallItemRecommend> getRecommends() {
        return recommends;
    }

    public void setRecommends(ArrayList<MallItemRecommend> recommends) {
        this.recommends = recommends;
    }

    private MallSeckillData secData;

    public MallSeckillData getSecData() {
        return secData;
    }

    public void setSecData(MallSeckillData secData) {
        this.secData = secData;
    }

    private String saleTip;

    public String getSaleTip() {
        return saleTip;
    }

    public void setSaleTip(String saleTip) {
        this.saleTip = saleTip;
    }

    /**
     * isLiked uses the Boolean wrapper, so the getter is getIsLiked, bean tools read the property
     * as isLiked, and it is null until set.
     */
    private Boolean isLiked;

    public Boolean getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(Boolean isLiked) {
        this.isLiked = isLiked;
    }

    /**
     * limitCount, showCount and custom are plain Integers with no bounds checked here.
     */
    private Integer limitCount;

    public Integer getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(Integer limitCount) {
        this.limitCount = limitCount;
    }

    /**
     * quantityTip and saleTip are stored text only; nothing here builds them from quantity or
     * limitCount.
     */
    private String quantityTip;

    public String getQuantityTip() {
        return quantityTip;
    }

    public void setQuantityTip(String quantityTip) {
        this.quantityTip = quantityTip;
    }

    private Integer showCount;

    public Integer getShowCount() {
        return showCount;
    }

    public void setShowCount(Integer showCount) {
        this.showCount = showCount;
    }

    private String remark;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    private Integer custom;

    public Integer getCustom() {
        return custom;
    }

    public void setCustom(Integer custom) {
        this.custom = custom;
    }

    private Long inactiveId;

    public Long getInactiveId() {
        return inactiveId;
    }

    public void setInactiveId(Long inactiveId) {
        this.inactiveId = inactiveId;
    }

    /**
     * brand is stored separately from brandid; setting one neither fills in nor checks the other.
     */
    private MallBrand brand;

    public MallBrand getBrand() {
        return brand;
    }

    public void setBrand(MallBrand brand) {
        this.brand = brand;
    }

    /**
     * shipInfo and cartRebateTip take SaleShipInfo and SaleCartRebateTip rather than the
     * SaleShipInfoDataEntity and SaleCartRebateTipEntity holders, so entity values must be
     * converted before they can be set here.
     */
    private SaleShipInfo shipInfo;

    public SaleShipInfo getShipInfo() {
        return shipInfo;
    }

    public void setShipInfo(SaleShipInfo shipInfo) {
        this.shipInfo = shipInfo;
    }

    private SaleCartRebateTip cartRebateTip;

    public SaleCartRebateTip getCartRebateTip() {
        return cartRebateTip;
    }

    public void setCartRebateTip(SaleCartRebateTip cartRebateTip) {
        this.cartRebateTip = cartRebateTip;
    }

    private String recommendTitle;

    public String getRecommendTitle() {
        return recommendTitle;
    }

    public void setRecommendTitle(String recommendTitle) {
        this.recommendTitle = recommendTitle;
    }

    /**
     * showQuantity is a Boolean wrapper, so callers must handle three states: null, true and
     * false.
     */
    private Boolean showQuantity;

    public Boolean getShowQuantity() {
        return showQuantity;
    }

    public void setShowQuantity(Boolean showQuantity) {
        this.showQuantity = showQuantity;
    }

    /**
     * detailUrl, shareUrl and innerUrl are three independent strings alongside url; none of them
     * is derived from another.
     */
    private String detailUrl;

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    private MallItemBuyerTrail buyerTrail;

    public MallItemBuyerTrail getBuyerTrail() {
        return buyerTrail;
    }

    public void setBuyerTrail(MallItemBuyerTrail buyerTrail) {
        this.buyerTrail = buyerTrail;
    }

    private String shareUrl;

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    private String innerUrl;

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    /**
     * rate is a Double; null stays null and is never defaulted to zero here.
     */
    private Double rate;

    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    /**
     * order is a plain Integer here; nothing in this class sorts by it.
     */
    private Integer order;

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * category is a CategoryOpt, which is Serializable, so it does not block serializing this
     * object; the instance is kept by reference.
     */
    private CategoryOpt category;

    public CategoryOpt getCategory() {
        return category;
    }

    public void setCategory(CategoryOpt category) {
        this.category = category;
    }

    /**
     * targetId is a boxed Long, stored as given.
     */
    private Long targetId;

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }
}
