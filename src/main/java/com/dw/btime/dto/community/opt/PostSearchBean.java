/*
 * Serializable set of search parameters, count, start, status and identity, each with a setter and
 * no getter, so callers fill it but cannot read it back through this class.
 */
package com.dw.btime.dto.community.opt;

import java.io.Serializable;

public class PostSearchBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All four are boxed Integer, so any parameter left unset stays null rather than 0.
     */
    private Integer count;

    public void setCount(Integer count) {
        this.count = count;
    }

    private Integer start;

    public void setStart(Integer start) {
        this.start = start;
    }

    private Integer status;

    public void setStatus(Integer status) {
        this.status = status;
    }

    private Integer identity;

    public void setIdentity(Integer identity) {
        this.identity = identity;
    }
}
