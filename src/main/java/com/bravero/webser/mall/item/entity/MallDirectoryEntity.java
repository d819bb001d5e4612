/*
 * Holds one directory node: its did, a parentDid, type, name, isParent flag, status, order and
 * banner, plus brand, coupons and mallSetIds strings. The ids link nodes only as stored values;
 * nothing here resolves a parent or checks that parentDid differs from did.
 */
package com.bravero.webser.mall.item.entity;

import java.io.Serializable;

public class MallDirectoryEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long did;

    public Long getDid() {
        return did;
    }

    public void setDid(Long did) {
        this.did = did;
    }

    private Long parentDid;

    public Long getParentDid() {
        return parentDid;
    }

    public void setParentDid(Long parentDid) {
        this.parentDid = parentDid;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Boolean wrapper with three states, true, false and null; nothing here ties it to whether
     * other nodes name this did as their parentDid.
     */
    private Boolean isParent;

    public Boolean getIsParent() {
        return isParent;
    }

    public void setIsParent(Boolean isParent) {
        this.isParent = isParent;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    private Integer order;

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    private String banner;

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    private String brand;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    private String coupons;

    public String getCoupons() {
        return coupons;
    }

    public void setCoupons(String coupons) {
        this.coupons = coupons;
    }

    /**
     * brand, coupons and mallSetIds are each a single String; this class neither splits nor checks
     * them, so their format is set only by whatever code writes them.
     */
    private String mallSetIds;

    public String getMallSetIds() {
        return mallSetIds;
    }

    public void setMallSetIds(String mallSetIds) {
        this.mallSetIds = mallSetIds;
    }
}
