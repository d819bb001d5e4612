package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response wrapper whose data holds one LogisticsExceptionCount, null until set.
 */
public class LogisticsExceptionCountRes extends CommonRes {
    private LogisticsExceptionCount data;

    public LogisticsExceptionCount getData() {
        return data;
    }

    public void setData(LogisticsExceptionCount data) {
        this.data = data;
    }
}
