/*
 * Serializable record for one news item: its key, publish time, month-age range, attachment data,
 * the plan item it belongs to, a status, and tracking and extra info held as strings.
 */
package com.bravero.webser.news.opt;

import java.io.Serializable;
import java.util.Date;

public class NewsItem implements Serializable {
	private Integer id;// 物理主键
    private Date publishTime;// 发布时间
    /**
     * Nothing here checks that startMonth is not above endMonth, and either may be null.
     */
    private Integer startMonth;// 起始月龄 单位：月
    private Integer endMonth;// 终止月龄 单位：月
    private String attachUrl;
    private String attachItems;
    private Long planItemId;
    private Integer status;

    /**
     * Marked deprecated yet still has a public getter and setter, so it can be read and written.
     * trackApiIds is a separate field, and setting one never updates the other.
     */
    @Deprecated
    private String trackApiListJson;
    
    private String trackApiIds;
    private String extInfo;

	public Long getPlanItemId() {
		return planItemId;
	}

	public void setPlanItemId(Long planItemId) {
		this.planItemId = planItemId;
	}

	public String getAttachItems() {
		return attachItems;
	}

	public void setAttachItems(String attachItems) {
		this.attachItems = attachItems;
	}

	/**
	 * The id, month and publishTime accessors are final, so a subclass cannot override them, while
	 * the other accessors can be overridden.
	 */
	public final Integer getId() {
        return id;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final Integer getStartMonth() {
        return startMonth;
    }

    public final void setStartMonth(Integer startMonth) {
        this.startMonth = startMonth;
    }

    public final Integer getEndMonth() {
        return endMonth;
    }

    public final void setEndMonth(Integer endMonth) {
        this.endMonth = endMonth;
    }

    /**
     * Returns the stored Date object itself; Date is mutable, so a caller that changes it changes
     * this item.
     */
    public final Date getPublishTime() {
        return publishTime;
    }

    public final void setPublishTime(Date publishTime) {
        this.publishTime = publishTime;
    }
    
    public void setStatus(Integer status) {
        this.status = status;
    }
    
    public Integer getStatus() {
        return status;
    }
    
    public void setAttachUrl(String attachUrl) {
    	this.attachUrl = attachUrl;
    }
    
    public String getAttachUrl() {
    	return attachUrl;
    }
    
    public String getTrackApiListJson() {
		return trackApiListJson;
	}

	public void setTrackApiListJson(String trackApiListJson) {
		this.trackApiListJson = trackApiListJson;
	}
	
	public String getTrackApiIds() {
		return trackApiIds;
	}
	
	public void setTrackApiIds(String trackApiIds) {
		this.trackApiIds = trackApiIds;
	}
	
	public String getExtInfo() {
		return extInfo;
	}
	
	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

}
