/*
 * Serializable record of one after-sale event, linking several Long ids to a time, a description
 * and a JSON text payload. The payload is only stored as a String and is never parsed here.
 */
package com.bravero.webser.mall.opt.afterSale;

import java.io.Serializable;
import java.util.Date;

public class AfterSaleRecord implements Serializable {

    private Long id;
    private Long gid;
    private Long oid;
    private Long uid;
    /**
     * Kept as raw text; any JSON parsing or validation is left to the code that reads the record.
     */
    private String dataJson;
    /**
     * Mutable Date stored and returned by reference.
     */
    private Date addTime;
    private String recordDes;
    private Long optId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGid() {
        return gid;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getDataJson() {
        return dataJson;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    public String getRecordDes() {
        return recordDes;
    }

    public void setRecordDes(String recordDes) {
        this.recordDes = recordDes;
    }

    public Long getOptId() {
        return optId;
    }

    public void setOptId(Long optId) {
        this.optId = optId;
    }

    public Long getOid() {
        return oid;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }
}
