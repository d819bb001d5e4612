/*
 * Serializable notification record holding an id, uid, type code, status code and createtime, with
 * getters only.
 */
package com.dw.btime.dto.notification;

import java.util.Date;
import java.io.Serializable;

public class Notification implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    private Long uid;

    public Long getUid() {
        return uid;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    /**
     * createtime is all lower case, so its accessor is getCreatetime. The Date is returned as the
     * stored, mutable instance.
     */
    private Date createtime;

    public Date getCreatetime() {
        return createtime;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }
}
