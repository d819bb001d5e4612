/*
 * Response extending CommonRes that wraps one IntegralWebInfo, returned by getInfo and null when
 * unset.
 */
package com.dw.btime.dto.integral;

import com.bravero.webser.commons.api.CommonRes;

public class IntegralWebInfoRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private IntegralWebInfo info;

    public IntegralWebInfo getInfo() {
        return info;
    }
}
