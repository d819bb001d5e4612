/*
 * Response body that extends CommonRes with one LogisticsExceptionCount snapshot under the name
 * data, null until set.
 */
package com.dw.btime.dto.mall;

import com.bravero.webser.commons.api.CommonRes;

public class LogisticsExceptionCountRes extends CommonRes {
    private LogisticsExceptionCount data;

    public LogisticsExceptionCount getData() {
        return data;
    }

    public void setData(LogisticsExceptionCount data) {
        this.data = data;
    }
}
