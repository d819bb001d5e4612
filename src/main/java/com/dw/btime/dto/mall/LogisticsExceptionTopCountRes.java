/*
 * Response body that extends CommonRes with a list of LogisticsExceptionTopCount rows; any order
 * among the rows comes from whoever sets the list, since none is applied here.
 */
package com.dw.btime.dto.mall;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class LogisticsExceptionTopCountRes extends CommonRes {
    private List<LogisticsExceptionTopCount> logisticsExceptionTopCounts;

    public List<LogisticsExceptionTopCount> getLogisticsExceptionTopCounts() {
        return logisticsExceptionTopCounts;
    }

    public void setLogisticsExceptionTopCounts(List<LogisticsExceptionTopCount> logisticsExceptionTopCounts) {
        this.logisticsExceptionTopCounts = logisticsExceptionTopCounts;
    }
}
