/*
 * Serializable, read-only pair of an Integer status and a des text; either one may be null.
 */
package com.dw.btime.dto.baby;

import java.io.Serializable;

public class BindRelativeResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private String des;

    public String getDes() {
        return des;
    }
}
