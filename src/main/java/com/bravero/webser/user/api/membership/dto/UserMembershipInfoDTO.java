package com.bravero.webser.user.api.membership.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds two independent tracks, integral coupon (qb) and paid membership (pay). Each has its own
 * level, status, active window, title and icon.
 */
public class UserMembershipInfoDTO implements Serializable{
    private static final long serialVersionUID = 7119532819551540938L;

    /*
     * 积分券用户等级
     */
    private Integer qbLevel;

    /*
     * 积分券的激活状态.
     */
    private Integer qbStatus;
    
    /*
     * 积分券的激活开始时间。
     */
    private Date qbStartTime;
    /*
     * 积分券的激活到期时间。
     */
    private Date qbEndTime;
    
    /*
     * 付费会员等级。
     */
    private Integer payLevel;
    /*
     * 付费会员的激活状态
     */
    private Integer payStatus;
    
    /*
     * 付费会员激活开始时间。
     */
    private Date payStartTime;
    
    /*
     * 付费会员激活到期时间
     */
    private Date payEndTime;
    /*
     * 积分券等级名称。
     */
    private String qbLevelTitle;
    /*
     * 积分券对应会员等级的图标。
     */
    private String qbIconURL;
    
    /*
     * 付费会员等级名称。
     */
    private String  payLevelTitle;
    
    /*
     * 付费会员对应会员等级的图标。
     */
    private String payIconURL;
    
    /**
     * @return the qbLevel
     */
    public Integer getQbLevel() {
        // Levels and statuses are boxed codes. No values are defined here, and null means unset.
        return qbLevel;
    }
    /**
     * @param qbLevel the qbLevel to set
     */
    public void setQbLevel(Integer qbLevel) {
        this.qbLevel = qbLevel;
    }
    /**
     * @return the qbStatus
     */
    public Integer getQbStatus() {
        return qbStatus;
    }
    /**
     * @param qbStatus the qbStatus to set
     */
    public void setQbStatus(Integer qbStatus) {
        this.qbStatus = qbStatus;
    }
    /**
     * @return the qbStartTime
     */
    public Date getQbStartTime() {
        // Returns the stored Date itself, so callers that modify it change this DTO.
        return qbStartTime;
    }
    /**
     * @param qbStartTime the qbStartTime to set
     */
    public void setQbStartTime(Date qbStartTime) {
        this.qbStartTime = qbStartTime;
    }
    /**
     * @return the qbEndTime
     */
    public Date getQbEndTime() {
        return qbEndTime;
    }
    /**
     * @param qbEndTime the qbEndTime to set
     */
    public void setQbEndTime(Date qbEndTime) {
        this.qbEndTime = qbEndTime;
    }
    /**
     * @return the payLevel
     */
    public Integer getPayLevel() {
        return payLevel;
    }
    /**
     * @param payLevel the payLevel to set
     */
    public void setPayLevel(Integer payLevel) {
        this.payLevel = payLevel;
    }
    /**
     * @return the payStatus
     */
    public Integer getPayStatus() {
        return payStatus;
    }
    /**
     * @param payStatus the payStatus to set
     */
    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }
    /**
     * @return the payStartTime
     */
    public Date getPayStartTime() {
        return payStartTime;
    }
    /**
     * @param payStartTime the payStartTime to set
     */
    public void setPayStartTime(Date payStartTime) {
        this.payStartTime = payStartTime;
    }
    /**
     * @return the payEndTime
     */
    public Date getPayEndTime() {
        // Nothing here checks that an end time follows its start time, or that both times are set.
        return payEndTime;
    }
    /**
     * @param payEndTime the payEndTime to set
     */
    public void setPayEndTime(Date payEndTime) {
        this.payEndTime = payEndTime;
    }
    /**
     * @return the qbLevelTitle
     */
    public String getQbLevelTitle() {
        return qbLevelTitle;
    }
    /**
     * @param qbLevelTitle the qbLevelTitle to set
     */
    public void setQbLevelTitle(String qbLevelTitle) {
        this.qbLevelTitle = qbLevelTitle;
    }
    /**
     * @return the qbIconURL
     */
    public String getQbIconURL() {
        return qbIconURL;
    }
    /**
     * @param qbIconURL the qbIconURL to set
     */
    public void setQbIconURL(String qbIconURL) {
        this.qbIconURL = qbIconURL;
    }
    /**
     * @return the payLevelTitle
     */
    public String getPayLevelTitle() {
        return payLevelTitle;
    }
    /**
     * @param payLevelTitle the payLevelTitle to set
     */
    public void setPayLevelTitle(String payLevelTitle) {
        this.payLevelTitle = payLevelTitle;
    }
    /**
     * @return the payIconURL
     */
    public String getPayIconURL() {
        return payIconURL;
    }
    /**
     * @param payIconURL the payIconURL to set
     */
    public void setPayIconURL(String payIconURL) {
        this.payIconURL = payIconURL;
    }



}
