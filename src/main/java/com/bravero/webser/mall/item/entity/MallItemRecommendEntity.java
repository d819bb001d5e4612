/*
 * Holds the fields shown for one recommended item: title, numIId, prices, stock figures, sales,
 * tags, url, tag-list objects, sale state, secData and custom text, each through a plain getter
 * and setter. MallItemDataEntity keeps these in an ArrayList. Many fields share names with fields
 * on that class, but nothing here copies values between the two.
 */
package com.bravero.webser.mall.item.entity;

import java.io.Serializable;
import java.util.List;

public class MallItemRecommendEntity implements Serializable {
	  
    /**
     * Serializable with no fixed version id, so its version changes whenever a member is added or
     * removed. It is also written out inside the parent's serialized recommends list.
     */
    private String title;
    
    private Long numIId;
    
    private Long price;
    
    private Integer quantity;
    
    private Integer holdQuantity;
    
    private Long pricePro;
    
    private Integer saleVolume;
    
    private String tags;
    
    private String url;
    
    /**
     * The annotation sits on the field only, so getTagList and setTagList raise no deprecation
     * warning. specTagList is held separately, and nothing keeps the two in sync.
     */
    @Deprecated
    private MallTagListEntity tagList;
    
    private MallSpecTagListEntity specTagList;
    
    /**
     * Defaults to 0 like the parent's saleState, so unset recommendations read 0; setting null
     * removes that default.
     */
    private Integer saleState = 0;
    
    private MallSeckillDataEntity secData;

    /**
     * custom and cusText are separate fields; setting one leaves the other as it was.
     */
    private Integer custom;

    private MallCustomTextEntity cusText;
    
    /**
     * The setter keeps the caller's list, so it is shared, not copied; null until set.
     */
    private List<String> recommondTags;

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
        return this.title;
    }
    
    public void setPrice(Long price) {
        this.price = price;
    }
    
    public Long getPrice() {
        return this.price;
    }
    
    public void setTags(String tags) {
        this.tags = tags;
    }
    
    public String getTags() {
        return this.tags;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
    
    public String getUrl() {
        return this.url;
    }
    
    public void setSaleVolume(Integer saleVolume) {
        this.saleVolume = saleVolume;
    }
    
    public Integer getSaleVolume() {
        return this.saleVolume;
    }
    
    public void setPricePro(Long pricePro) {
        this.pricePro = pricePro;
    }
    
    public Long getPricePro() {
        return this.pricePro;
    }

    public Integer getHoldQuantity() {
        return holdQuantity;
    }

    public void setHoldQuantity(Integer holdQuantity) {
        this.holdQuantity = holdQuantity;
    }
    
    public Integer getQuantity() {
        return this.quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    } 
    
    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }
    
    public Long getNumIId() {
        return this.numIId;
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

	public MallTagListEntity getTagList() {
		return tagList;
	}

	public void setTagList(MallTagListEntity tagList) {
		this.tagList = tagList;
	}

	public MallSpecTagListEntity getSpecTagList() {
		return specTagList;
	}

	public void setSpecTagList(MallSpecTagListEntity specTagList) {
		this.specTagList = specTagList;
	}

	public Integer getCustom() {
		return custom;
	}

	public void setCustom(Integer custom) {
		this.custom = custom;
	}

	public MallCustomTextEntity getCusText() {
		return cusText;
	}

	public void setCusText(MallCustomTextEntity cusText) {
		this.cusText = cusText;
	}
    
}
