/*
 * Serializable famous-brand record with brandid, status, fid, order, name, url, banner, des and
 * logTrackInfo. Each field except logTrackInfo has a plain getter and setter that stores input as
 * given, with no range or format checks. Boxed numbers read as null until assigned.
 */
package com.bravero.webser.mall.api;

import java.io.Serializable;

public class MallFamousBrand implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer brandid;

    public Integer getBrandid() {
        return brandid;
    }

    public void setBrandid(Integer brandid) {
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
     * order is stored as given; duplicates and negatives are accepted, and this class does no
     * sorting.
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

    /**
     * There is no setter for this field, so it keeps whatever deserialization or reflection puts
     * there and is otherwise null.
     */
    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }
}
