/*
 * Holds the core record of one product unit: its spuId, a cid, a brand id, a name, a status, a
 * sale volume, and add and update times. All fields are plain read-write properties with no
 * checks, so nothing here refreshes updateTime when other fields change.
 */
package com.bravero.webser.mall.api;

import java.util.Date;
import java.io.Serializable;

public class MallSpu implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long spuId;

    public Long getSpuId() {
        return spuId;
    }

    public void setSpuId(Long spuId) {
        this.spuId = spuId;
    }

    private Long cid;

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    private Long brandId;

    public Long getBrandId() {
        return brandId;
    }

    public void setBrandId(Long brandId) {
        this.brandId = brandId;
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
     * Integer count with no bound here; arithmetic in caller code that passes Integer.MAX_VALUE
     * wraps to a negative number.
     */
    private Integer saleVolume;

    public Integer getSaleVolume() {
        return saleVolume;
    }

    public void setSaleVolume(Integer saleVolume) {
        this.saleVolume = saleVolume;
    }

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
}
