/*
 * Extends SaleTopicData with the fields the workbench shows or edits for one topic: buyer name, a
 * banner and an edited banner, exposure and coupon receiver counts in all-time and today forms,
 * merchant and item ids, the item list for a collection topic, a recommend tag, scene id and name,
 * a remark with a remark count, a picture JSON string and a gross rate. Every added field is a
 * boxed type or a reference, so each is null until set, and the setters store what they receive
 * without checks.
 */
package com.bravero.webser.mall.opt.workbench;

import com.bravero.webser.mall.opt.sale.SaleTopicData;

import java.util.List;

/**专题DTO
 */
public class SaleTopicDTO extends SaleTopicData {
    /**
     * Pins the serial version so serialized topics stay readable after compatible field changes.
     */
    private static final long serialVersionUID      = 3065825169640881788L;
    /**商家登陆运营者名称*/
    private String buyerName;
    /**专题Banner*/
    private String banner;
    /**专题曝光率*/
    private Integer exposureRate;
    /**专题曝光率（今天）*/
    private Integer recentExposureRate;
    /**获取优惠券人数（渠道）*/
    private Integer receiverNum;
    /**获取优惠券人数（渠道-今天）*/
    private Integer recentReceiverNum;
    /**系统商品ID*/
    private Long sid;
    /**商家id*/
    private Long urlId;
    /**系统商品IDS（集合专题）*/
    private List<SaleTopicItem> items;
    /** 运营推荐标签 */
    private SaleTopicRecommendTag tagInfo;
    /**编辑banner-base64位*/
    private String newBanner;
    /**方案id*/
    private Integer sceneId;
    /**方案名*/
    private String sceneName;
    /**编辑备注*/
    private String remark;
    /**备注总数*/
    private Long remarkCount;
    /**专题商品详情图片-json格式*/
    private String  picJson;
    /**毛利率*/
    private Float grossRate;

    /**
     * remarkCount is a Long kept apart from remark and is not worked out from the remark string
     * here.
     */
    public Long getRemarkCount() {
        return remarkCount;
    }

    public void setRemarkCount(Long remarkCount) {
        this.remarkCount = remarkCount;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public Integer getExposureRate() {
        return exposureRate;
    }

    public void setExposureRate(Integer exposureRate) {
        this.exposureRate = exposureRate;
    }

    public Integer getRecentExposureRate() {
        return recentExposureRate;
    }

    public void setRecentExposureRate(Integer recentExposureRate) {
        this.recentExposureRate = recentExposureRate;
    }

    public SaleTopicRecommendTag getTagInfo() {
        return tagInfo;
    }

    public void setTagInfo(SaleTopicRecommendTag tagInfo) {
        this.tagInfo = tagInfo;
    }

    /**
     * For a collection topic, items holds one SaleTopicItem per item. The list is returned by
     * reference.
     */
    public List<SaleTopicItem> getItems() {
        return items;
    }

    public void setItems(List<SaleTopicItem> items) {
        this.items = items;
    }

    /**
     * urlId is commented as the merchant id, while sid carries the item id, so keep the two apart
     * when filling them.
     */
    public Long getUrlId() {
        return urlId;
    }

    public void setUrlId(Long urlId) {
        this.urlId = urlId;
    }

    public Integer getSceneId() {
        return sceneId;
    }

    public void setSceneId(Integer sceneId) {
        this.sceneId = sceneId;
    }

    /**
     * newBanner carries an edited banner as base64 text and is kept separate from banner.
     */
    public String getNewBanner() {
        return newBanner;
    }

    public void setNewBanner(String newBanner) {
        this.newBanner = newBanner;
    }

    public Integer getReceiverNum() {
        return receiverNum;
    }

    public void setReceiverNum(Integer receiverNum) {
        this.receiverNum = receiverNum;
    }

    public Integer getRecentReceiverNum() {
        return recentReceiverNum;
    }

    public void setRecentReceiverNum(Integer recentReceiverNum) {
        this.recentReceiverNum = recentReceiverNum;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    /**
     * picJson holds the item detail pictures as a raw JSON string; nothing here parses it.
     */
    public String getPicJson() {
        return picJson;
    }

    public void setPicJson(String picJson) {
        this.picJson = picJson;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    /**
     * grossRate is a Float, so it is null when unset, and unboxing it at that point throws
     * NullPointerException.
     */
    public Float getGrossRate() {
        return grossRate;
    }

    public void setGrossRate(Float grossRate) {
        this.grossRate = grossRate;
    }
}
