/*
 * Serializable mutable record for a country entry: id, name, a picture value and a separate
 * pictureUrl, plus an Integer status, all exposed by plain accessors.
 */
package com.bravero.webser.mall.opt.sale;

import java.io.Serializable;

public class CountryItemData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * picture and pictureUrl are stored separately and never derived from each other, so updating
     * one leaves the other unchanged.
     */
    private String picture;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    private String pictureUrl;

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
