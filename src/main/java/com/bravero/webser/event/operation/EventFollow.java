/*
 * Serializable follow record holding pid, uid and status, readable through getters and written
 * only all at once through init.
 */
package com.bravero.webser.event.operation;

import java.io.Serializable;

public class EventFollow implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long pid;

    public Long getPid() {
        return pid;
    }

    private Long uid;

    public Long getUid() {
        return uid;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    /**
     * Overwrites all three fields on each call with no checks, so a null argument clears that
     * field.
     */
    public void init(Long pid, Long uid, Integer status) {
        this.pid = pid;
        this.uid = uid;
        this.status = status;
    }
}
