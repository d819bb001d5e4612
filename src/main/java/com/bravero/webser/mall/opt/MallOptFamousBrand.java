/*
 * Serializable holder for a brand entry: the Long fields brandid and fid; the display strings
 * name, ename, des, url, fidUrl, banner, icon and iconUrl; the Integers status, order and
 * sortType; and add and update timestamps. The accessors only store and return values, so any link
 * between icon and iconUrl, or between fid and fidUrl, has to be kept by callers, not here.
 */
package com.bravero.webser.mall.opt;

import java.util.Date;
import java.io.Serializable;

public class MallOptFamousBrand implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fidUrl;

    public String getFidUrl() {
        return fidUrl;
    }

    public void setFidUrl(String fidUrl) {
        this.fidUrl = fidUrl;
    }

    /**
     * icon and iconUrl are separate fields; setting one leaves the other unchanged.
     */
    private String icon;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    private String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    private String ename;

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    /**
     * Date is mutable and is returned without copying, so a caller that alters the returned Date
     * also alters addTime here.
     */
    private Date addTime;

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    private Date updateTime;

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * brandid is a boxed Long, so a fresh instance reports null rather than 0.
     */
    private Long brandid;

    public Long getBrandid() {
        return brandid;
    }

    public void setBrandid(Long brandid) {
        this.brandid = brandid;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    private Long fid;

    public Long getFid() {
        return fid;
    }

    public void setFid(Long fid) {
        this.fid = fid;
    }

    /**
     * order and sortType are independent Integers; nothing in this class applies them to sort
     * anything.
     */
    private Integer order;

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private String banner;

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    private String des;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    private Integer sortType;

    public Integer getSortType() {
        return sortType;
    }

    public void setSortType(Integer sortType) {
        this.sortType = sortType;
    }
}
