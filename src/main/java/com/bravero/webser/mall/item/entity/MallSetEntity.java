/*
 * Describes a set as a serializable bean: setid, name, status, banner and bannerUrl, title, a
 * short description and a type. Every accessor simply reads or replaces its field.
 */
package com.bravero.webser.mall.item.entity;

import java.io.Serializable;

public class MallSetEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * setid is a boxed Long; compare it with equals, since == checks identity.
     */
    private Long setid;

    public Long getSetid() {
        return setid;
    }

    public void setSetid(Long setid) {
        this.setid = setid;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * banner and bannerUrl are independent Strings; setting one leaves the other unchanged.
     */
    private String banner;

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String shortDes;

    public String getShortDes() {
        return shortDes;
    }

    public void setShortDes(String shortDes) {
        this.shortDes = shortDes;
    }

    private String bannerUrl;

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    /**
     * type and status are boxed Integers, null until set.
     */
    private Integer type;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
