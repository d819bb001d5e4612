/*
 * Carries the preview of one sale topic as a plain serializable bean. Every field is a boxed type
 * or an object reference, so null stands for a value that was never filled in, and each getter
 * returns exactly what the matching setter stored. No method checks, converts or links fields. The
 * item list, the two Date fields and the id fields are held by reference, so whoever fills the
 * bean is responsible for keeping them consistent. The nested SaleTopicPreviewItem list uses the
 * same element type that SaleTopicPreviewItemRes returns on its own, and SaleTopicPreviewRes wraps
 * one instance of this class.
 */
package com.bravero.webser.mall.opt.workbench;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class SaleTopicPreview implements Serializable {
	
	/**
	 * 专题
	 */
	private static final long serialVersionUID = -8953068034789093035L;
	
	/**
	 * tid and topicId (declared further down) are separate Long fields, and nothing here copies
	 * one into the other, so callers must set whichever one the reader expects.
	 */
	private Long tid;
    private Integer status;
    /**
     * startTime and endTime are mutable Date objects stored without copying, so changing a Date
     * after setting it also changes this preview, and no check keeps startTime before endTime.
     */
    private Date startTime;
    private Date endTime;
    private String name;
    private String des;
    /**
     * banner is a Long while innerBanner, bannerPic and innerBannerPic are Strings; the four are
     * independent fields, and setting one never fills another.
     */
    private Long banner;
    private String innerBanner;
    private String bannerRemark;
    private String url;
    /**
     * startMonth and endMonth are plain Integers with no range or ordering check, so any value,
     * including null or a reversed pair such as 9 and 3, is kept as given.
     */
    private Integer startMonth;
    private Integer endMonth;
    /**
     * gender and userGender are Strings here, unlike the Integer gender in SaleTopicRecommendTag,
     * so moving values between the two types needs an explicit conversion.
     */
    private String gender;
    private Integer generation;
    private String userGender;
    /**
     * Boxed Integer flags such as order, isTop and unsuitable are unboxed only by the caller, and
     * unboxing a null one throws NullPointerException.
     */
    private Integer order;
    private Integer isTop;
    private Integer unsuitable;
    private Integer type;
    private Long buyerId;
    private Long optId;
    private Long designer;
    private Long forecast;
    private String checkRemark;
    private Long groupId;
    /**
     * itemNum is stored separately from itemDatas and is not derived from its size, so a preview
     * with three entries in itemDatas can still report any itemNum, or null.
     */
    private Integer itemNum;
    /**
     * The list reference is kept as passed, so later adds or removes on the caller's list show
     * through getItemDatas, and a null list stays null rather than becoming empty.
     */
    private List<SaleTopicPreviewItem> itemDatas;
    private Integer category;
    private String bannerPic;
    private String innerBannerPic;
    private String groupInfo;
    private Long topicId;
    private Long setId;
    private String prefix;
    private Long managerId;
    /**
     * Its accessors are named getgLeaderId and setgLeaderId, so JavaBeans introspection derives
     * the property name gLeaderId, matching the field; renaming them to getGLeaderId would yield
     * the property GLeaderId instead.
     */
    private Long gLeaderId;
    private Integer areaId;

    public Long getTid() {
        return tid;
    }

    public void setTid(Long tid) {
        this.tid = tid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public Long getBanner() {
        return banner;
    }

    public void setBanner(Long banner) {
        this.banner = banner;
    }

    public String getBannerRemark() {
        return bannerRemark;
    }

    public void setBannerRemark(String bannerRemark) {
        this.bannerRemark = bannerRemark;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Integer getGeneration() {
        return generation;
    }

    public void setGeneration(Integer generation) {
        this.generation = generation;
    }

    public String getUserGender() {
        return userGender;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Integer getIsTop() {
        return isTop;
    }

    public void setIsTop(Integer isTop) {
        this.isTop = isTop;
    }

    public Integer getUnsuitable() {
        return unsuitable;
    }

    public void setUnsuitable(Integer unsuitable) {
        this.unsuitable = unsuitable;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getBuyerId() {
        return buyerId;
    }

    public void setBuyerId(Long buyerId) {
        this.buyerId = buyerId;
    }

    public Long getOptId() {
        return optId;
    }

    public void setOptId(Long optId) {
        this.optId = optId;
    }

    public Long getDesigner() {
        return designer;
    }

    public void setDesigner(Long designer) {
        this.designer = designer;
    }

    public Long getForecast() {
        return forecast;
    }

    public void setForecast(Long forecast) {
        this.forecast = forecast;
    }

    public String getCheckRemark() {
        return checkRemark;
    }

    public void setCheckRemark(String checkRemark) {
        this.checkRemark = checkRemark;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Integer getItemNum() {
        return itemNum;
    }

    public void setItemNum(Integer itemNum) {
        this.itemNum = itemNum;
    }

    public List<SaleTopicPreviewItem> getItemDatas() {
        return itemDatas;
    }

    public void setItemDatas(List<SaleTopicPreviewItem> itemDatas) {
        this.itemDatas = itemDatas;
    }

    public String getInnerBanner() {
        return innerBanner;
    }

    public void setInnerBanner(String innerBanner) {
        this.innerBanner = innerBanner;
    }

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public String getBannerPic() {
        return bannerPic;
    }

    public void setBannerPic(String bannerPic) {
        this.bannerPic = bannerPic;
    }

    public String getInnerBannerPic() {
        return innerBannerPic;
    }

    public void setInnerBannerPic(String innerBannerPic) {
        this.innerBannerPic = innerBannerPic;
    }

    public String getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(String groupInfo) {
        this.groupInfo = groupInfo;
    }

	public Long getTopicId() {
		return topicId;
	}

	public void setTopicId(Long topicId) {
		this.topicId = topicId;
	}

	public Long getSetId() {
		return setId;
	}

	public void setSetId(Long setId) {
		this.setId = setId;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

    public Long getManagerId() {
        return managerId;
    }

    public void setManagerId(Long managerId) {
        this.managerId = managerId;
    }

    public Long getgLeaderId() {
        return gLeaderId;
    }

    public void setgLeaderId(Long gLeaderId) {
        this.gLeaderId = gLeaderId;
    }

    public Integer getAreaId() {
        return areaId;
    }

    public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }
}
