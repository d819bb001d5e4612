/*
 * Serializable record with an add time, an Integer type, a recUid, a bid and an Integer status.
 * Only status has a setter, so it is the single value that can be updated through this class.
 */
package com.dw.btime.dto.baby;

import java.util.Date;
import java.io.Serializable;

public class RelativeRecommend implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date addTime;

    public Date getAddTime() {
        return addTime;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    private Long recUid;

    public Long getRecUid() {
        return recUid;
    }

    private Long bid;

    public Long getBid() {
        return bid;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
