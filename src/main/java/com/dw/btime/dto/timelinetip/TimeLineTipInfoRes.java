/*
 * Response wrapping one TimeLineTipInfo, which may be null, beside the CommonRes fields.
 */
package com.dw.btime.dto.timelinetip;

import com.bravero.webser.commons.api.CommonRes;

public class TimeLineTipInfoRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private TimeLineTipInfo info;

    public TimeLineTipInfo getInfo() {
        return info;
    }
}
