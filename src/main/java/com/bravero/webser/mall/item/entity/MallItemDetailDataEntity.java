/*
 * Extends MallItemDataEntity with detail-level fields: an item number, weight and size strings,
 * several Long ids, a month range and a recommendation count. All go through plain accessors, so
 * one object carries both the inherited display data and these extra values.
 */
package com.bravero.webser.mall.item.entity;

public class MallItemDetailDataEntity extends MallItemDataEntity {
    
    /**
     * This is separate from the parent's version id. Java serialization checks each class in the
     * hierarchy, so both values must stay unchanged for stored objects to load.
     */
    private static final long serialVersionUID = 3186575738603675492L;

    private String itemNo;

    private String itemWeight;

    private String itemSize;

    private Long repositoryId;

    private Long countryId;

    /**
     * Independent of the inherited brand object: setting brandid does not touch getBrand, and vice
     * versa. Code that needs both must set both.
     */
    private Long brandid;

    private Long cid;

    private Long sid;

    private Long refundAddressId;

    private Long targetId;

    /**
     * startMonth and endMonth are Integer wrappers with no check that start is not after end;
     * either may be null.
     */
    private Integer startMonth; // 适合第一宝贝的开始月龄

    private Integer endMonth; // 适合第一宝贝的结束月龄

    /**
     * Only stored here. Nothing in this class limits the inherited recommends list to this number.
     */
    private Integer recommendNums; // 最多显示推荐的个数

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
        return this.itemWeight;
    }

    public void setItemSize(String itemSize) {
        this.itemSize = itemSize;
    }
    
    public String getItemSize() {
        return this.itemSize;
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

    public Long getRefundAddressId() {
        return refundAddressId;
    }

    public void setRefundAddressId(Long refundAddressId) {
        this.refundAddressId = refundAddressId;
    }

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public Integer getStartMonth() {
        return startMonth;
    }

    public void setStartMonth(Integer startMonth) {
        this.startMonth = startMonth;
    }

    public Integer getEndMonth() {
        return endMonth;
    }

    public void setEndMonth(Integer endMonth) {
        this.endMonth = endMonth;
    }

    public Integer getRecommendNums() {
        return recommendNums;
    }

    public void setRecommendNums(Integer recommendNums) {
        this.recommendNums = recommendNums;
    }
    
}
