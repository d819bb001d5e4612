/*
 * Holds one supplier's shipping setup: record id, country, waybill text, an info picture, the
 * owning supplier id and a delivery type. All fields are plain mutable properties with no checks.
 */
package com.bravero.webser.mall.item.entity;

import java.io.Serializable;

/**
 * 供货商发货信息实体
 *
 */
public class SaleShipInfoEntity implements Serializable {
    private Long id; //发货信息ID

    private String country; //国家

    private String shipAddress; //面单

    private String picture; //信息图

    /**
     * sid is the supplier this shipping record belongs to. One supplier can have several records,
     * told apart by id.
     */
    private Long sid; //供货商ID

    /**
     * deliveryType is free text. This class neither limits nor checks its values.
     */
    private String deliveryType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getShipAddress() {
        return shipAddress;
    }

    public void setShipAddress(String shipAddress) {
        this.shipAddress = shipAddress;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }
}
