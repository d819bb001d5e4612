/*
 * Mutable habit entry holding an id, content text, type and status codes and the ids uid, hdUid
 * and bid. Every field except id can be set. id has only a getter, so an HDHabit built by callers
 * keeps a null id.
 */
package com.dw.btime.dto.hardware.habit;

import java.io.Serializable;

public class HDHabit implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    private Long uid;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    private Long hdUid;

    public Long getHdUid() {
        return hdUid;
    }

    public void setHdUid(Long hdUid) {
        this.hdUid = hdUid;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * bid has a setter but no getter, so once set it cannot be read back through this class.
     */
    private Long bid;

    public void setBid(Long bid) {
        this.bid = bid;
    }
}
