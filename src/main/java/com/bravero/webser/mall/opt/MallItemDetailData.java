/*
 * Extends MallItemData with item detail fields: brand, supplier country and grouping, category,
 * supplier id, item code, weight, size, a teacher id, recommendation groups, a recommendation
 * count and member data. It is a plain data holder, and every new field stays null until set.
 */
package com.bravero.webser.mall.opt;

import com.bravero.webser.mall.api.ItemRecommendSetData;
import com.bravero.webser.mall.api.MallItemData;
import com.dw.btime.dto.mall.MallItemMemberData;

import java.util.List;

public class MallItemDetailData extends MallItemData {

	private Long brandid; //商品品牌
	private Long countryId; //供货商国家code
    private Long repositoryId; //供货商个性分组Id
    private Long cid; //类别
    private Long sid; //供货商ID
    private String itemNo; //商品编码
    /**
     * itemWeight is a String, not a number, so it must be parsed before any arithmetic. For
     * example "250" means 250 grams.
     */
    private String itemWeight; //商品重量,克为单位
    /**
     * itemSize packs three values into one string, length, width and height in centimetres
     * separated by commas, for example "30,20,10". Readers must split on the comma and parse each
     * part, and nothing here checks the format.
     */
    private String itemSize; //商品尺寸 单位为厘米 长、宽、高 中间用逗号分隔

    private Long targetId;//商品的老师ID
    
    /**
     * recommendSetList holds the recommendation group ids and names.
     */
    private List<ItemRecommendSetData> recommendSetList;//推荐组ID 及推荐组名称
    
    /**
     * recommendNums is stored apart from recommendSetList and is not worked out from its size, so
     * the two can differ if set inconsistently.
     */
    private Integer recommendNums; // 商品被推荐的次数
    
    /**
     * itemMemberDatas is a list of MallItemMemberData kept by reference, and it is null until set.
     */
    private List<MallItemMemberData> itemMemberDatas;

    public Long getBrandid() {
		return brandid;
	}

	public void setBrandid(Long brandid) {
		this.brandid = brandid;
	}

	public void setItemWeight(String itemWeight) {
        this.itemWeight = itemWeight;
    }

    public String getItemWeight() {
        return itemWeight;
    }

    public void setItemSize(String itemSize) {
        this.itemSize = itemSize;
    }

    public String getItemSize() {
        return itemSize;
    }

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public Long getRepositoryId() {
        return repositoryId;
    }

    public void setRepositoryId(Long repositoryId) {
        this.repositoryId = repositoryId;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    public String getItemNo() {
        return itemNo;
    }

    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

	public Integer getRecommendNums() {
		return recommendNums;
	}

	public void setRecommendNums(Integer recommendNums) {
		this.recommendNums = recommendNums;
	}

	public List<ItemRecommendSetData> getRecommendSetList() {
		return recommendSetList;
	}

	public void setRecommendSetList(List<ItemRecommendSetData> recommendSetList) {
		this.recommendSetList = recommendSetList;
	}

	public List<MallItemMemberData> getItemMemberDatas() {
		return itemMemberDatas;
	}

	public void setItemMemberDatas(List<MallItemMemberData> itemMemberDatas) {
		this.itemMemberDatas = itemMemberDatas;
	}
}
