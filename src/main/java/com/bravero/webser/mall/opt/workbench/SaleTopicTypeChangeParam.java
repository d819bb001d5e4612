/*
 * Bundles the inputs for one type change of a topic: tid, subType, a startTime and endTime window,
 * urlId with its prefix, and a SaleTopicRecommendTag of conditions, all stored as given.
 */
package com.bravero.webser.mall.opt.workbench;

import java.io.Serializable;
import java.util.Date;

public class SaleTopicTypeChangeParam implements Serializable {
    /**
     * 专题分支类型转化参数
     */
    private static final long serialVersionUID = -1938407128378609680L;

    private String prefix;
    private Long urlId;
    /**
     * The window Dates are stored by reference, and no check keeps startTime before endTime or
     * requires either to be set.
     */
    private Date startTime;
    private Date endTime;
    /**
     * preCondition keeps the passed SaleTopicRecommendTag object itself, so edits to that tag
     * after setting also change this parameter.
     */
    private SaleTopicRecommendTag preCondition;
    private Long tid;
    private Integer subType;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public Long getUrlId() {
        return urlId;
    }

    public void setUrlId(Long urlId) {
        this.urlId = urlId;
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

    public SaleTopicRecommendTag getPreCondition() {
        return preCondition;
    }

    public void setPreCondition(SaleTopicRecommendTag preCondition) {
        this.preCondition = preCondition;
    }

	public Long getTid() {
		return tid;
	}

	public void setTid(Long tid) {
		this.tid = tid;
	}

	public Integer getSubType() {
		return subType;
	}

	public void setSubType(Integer subType) {
		this.subType = subType;
	}


}
