/*
 * Holds one view range: an id, a name, a list of user ids alongside a single uid, a bid, a status
 * and an update time. id, status and updateTime have getters only, while the other fields can also
 * be set.
 */
package com.dw.btime.dto.activity;

import java.util.Date;
import java.util.List;
import java.io.Serializable;

public class ActivityViewRange implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    public Integer getId() {
        return id;
    }

    /**
     * setUidList keeps the caller's list itself, so later changes to that list show through
     * getUidList.
     */
    private List<Long> uidList;

    public List<Long> getUidList() {
        return uidList;
    }

    public void setUidList(List<Long> uidList) {
        this.uidList = uidList;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private Long uid;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    private Long bid;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private Date updateTime;

    public Date getUpdateTime() {
        return updateTime;
    }
}
