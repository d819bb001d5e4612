/*
 * Serializable holder for one shipping-info record: a Long id, country, picture, shipAddress and
 * an Integer status, all written and read through plain accessors.
 */
package com.bravero.webser.mall.item.entity;

import java.io.Serializable;

public class SaleShipInfoDataEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A boxed Long, so a new instance reports null until setId is called.
     */
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    private String country;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    private String picture;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    private String shipAddress;

    public String getShipAddress() {
        return shipAddress;
    }

    public void setShipAddress(String shipAddress) {
        this.shipAddress = shipAddress;
    }

    /**
     * status is a free Integer; no set of allowed values is enforced here.
     */
    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
