/*
 * Describes one recommended item in compact form: key, title, prices, stock, sale state, seckill
 * data, tags and custom text. Plain bean with no logic; only saleState has a default (0), and the
 * rest start null. This is the class held by MallItemRecommendListRes, while MallItemData's
 * recommendation lists use the imported type of the same simple name from com.dw.btime.dto.mall.
 */
package com.bravero.webser.mall.api;

import com.dw.btime.dto.mall.MallSeckillData;
import com.bravero.webser.base.BaseObject;

import java.util.List;

public class MallItemRecommend extends BaseObject{
	private Long numIId;
	private String title;
	private Long price;
	private String tags;
	private String url;
	private Integer saleVolume;
	private Long pricePro;
	private String priceProTitle;
	private Integer quantity;
	private Integer holdQuantity;
	/**
	 * Defaults to 0, matching MallItemData.saleState, so an unset value reads as 0 rather than
	 * null.
	 */
	private Integer saleState = 0;
	private MallSeckillData secData;
	/**
	 * The annotation sits on the private field only, so calls to getTagList and setTagList raise
	 * no deprecation warning; specTagList below is a separate MallSpecTagList field, and neither
	 * accessor reads the other.
	 */
	@Deprecated
	private MallTagList tagList;
	private MallSpecTagList specTagList;
	private Integer custom;
	/**
	 * The name is kept as spelled, so the accessors and therefore the bean property are
	 * recommondTags.
	 */
	private List<String> recommondTags;
	private MallCustomText cusText;
	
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
