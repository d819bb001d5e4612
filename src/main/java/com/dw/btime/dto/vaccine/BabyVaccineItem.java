/*
 * One vaccine record with Long id and bid, an Integer vaccId and status, a vaccDate and vaccInfo
 * text. Every field may be null, and the setters store values without checks.
 */
package com.dw.btime.dto.vaccine;

import java.util.Date;
import java.io.Serializable;

public class BabyVaccineItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    private Date vaccDate;

    public Date getVaccDate() {
        return vaccDate;
    }

    public void setVaccDate(Date vaccDate) {
        this.vaccDate = vaccDate;
    }

    private Integer vaccId;

    public Integer getVaccId() {
        return vaccId;
    }

    private String vaccInfo;

    public String getVaccInfo() {
        return vaccInfo;
    }

    public void setVaccInfo(String vaccInfo) {
        this.vaccInfo = vaccInfo;
    }

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The only setter of vaccId is named setVaccd. It writes the field that getVaccId reads, but
     * by bean naming it forms a "vaccd" property, not "vaccId".
     */
    public void setVaccd(Integer vaccd) {
        this.vaccId = vaccd;
    }

    private Long bid;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }
}
