/*
 * Response that adds one Integer status, read-only and possibly null, to CommonRes.
 */
package com.dw.btime.dto.baby;

import com.bravero.webser.commons.api.CommonRes;

public class BabyMegerRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Integer status;

    public Integer getStatus() {
        return status;
    }
}
