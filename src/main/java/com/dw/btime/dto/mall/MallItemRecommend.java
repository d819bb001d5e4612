/*
 * Carries one recommended mall item as a plain bean: an item id, display text, two prices, stock
 * counts, rank, sale state, tag data in several forms (a string, a string list, MallSpecTagList
 * and the deprecated MallTagList), an optional MallSeckillData payload and custom-text settings.
 * Every member is a private field behind a public getter and setter. These store and return the
 * reference unchanged, with no validation and no derived values. Instances are collected in the
 * ArrayList held by MallItemRecommendListRes.
 */
package com.dw.btime.dto.mall;

import com.bravero.webser.mall.api.MallCustomText;
import com.bravero.webser.mall.api.MallSpecTagList;
import com.bravero.webser.mall.api.MallTagList;
import com.bravero.webser.base.BaseObject;

import java.util.List;

public class MallItemRecommend extends BaseObject {
    private Long numIId;
    private String title;
    /**
     * The price and pricePro fields are independent Long values. Nothing in this class relates
     * them, so any comparison or fallback between them belongs to the code that fills or reads the
     * bean.
     */
    private Long price;
    private String tags;
    private MallSpecTagList specTagList;
    @Deprecated
    private MallTagList tagList;
    private String url;
    private Integer saleVolume;
    private Long pricePro;
    private Integer holdQuantity;
    private Integer quantity;
    private Integer rank;
    /**
     * This is the only field with an initializer. A new item reports sale state 0 rather than
     * null, so readers can unbox it without a null check unless setSaleState(null) is called.
     */
    private Integer saleState = 0;
    private MallSeckillData secData;
    private String desc;
    /**
     * The spelling matches the accessor names. Renaming either the field or its accessors changes
     * the property name seen by anything that reads the bean by property name.
     */
    private List<String> recommondTags;
    private Integer custom;
    private MallCustomText cusText;
    private String priceProTitle;

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes tags changes this item's
     * tags too.
     */
    public List<String> getRecommondTags() {
        return recommondTags;
    }

    public void setRecommondTags(List<String> recommondTags) {
        this.recommondTags = recommondTags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public Long getPrice() {
        return price;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTags() {
        return tags;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setSaleVolume(Integer saleVolume) {
        this.saleVolume = saleVolume;
    }

    public Integer getSaleVolume() {
        return saleVolume;
    }

    public void setPricePro(Long pricePro) {
        this.pricePro = pricePro;
    }

    public Long getPricePro() {
        return pricePro;
    }

    public Integer getHoldQuantity() {
        return holdQuantity;
    }

    public void setHoldQuantity(Integer holdQuantity) {
        this.holdQuantity = holdQuantity;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    public Long getNumIId() {
        return numIId;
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

    public MallTagList getTagList() {
        return tagList;
    }

    public void setTagList(MallTagList tagList) {
        this.tagList = tagList;
    }

    public MallSpecTagList getSpecTagList() {
        return specTagList;
    }

    public void setSpecTagList(MallSpecTagList specTagList) {
        this.specTagList = specTagList;
    }

    public Integer getCustom() {
        return custom;
    }

    public void setCustom(Integer custom) {
        this.custom = custom;
    }

    public MallCustomText getCusText() {
        return cusText;
    }

    public void setCusText(MallCustomText cusText) {
        this.cusText = cusText;
    }

    public String getPriceProTitle() {
        return priceProTitle;
    }

    public void setPriceProTitle(String priceProTitle) {
        this.priceProTitle = priceProTitle;
    }
}
