/*
 * Serializable stored address whose content is held in a jsonData string, with a default flag, an
 * owner uid, a status and timestamps.
 */
package com.dw.btime.dto.mall;

import java.util.Date;
import java.io.Serializable;

public class MallAddress implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Raw JSON text; this class neither parses nor validates it, so callers decode it themselves.
     */
    private String jsonData;

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    /**
     * Boolean wrapper exposed as getIsDefault and setIsDefault. Null means the flag was not sent,
     * so check it with Boolean.TRUE.equals before branching on it.
     */
    private Boolean isDefault;

    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    private Long id;

    public Long getId() {
        return id;
    }

    private Long uid;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    private Date updateTime;

    public Date getUpdateTime() {
        return updateTime;
    }
}
