/*
 * Extends WdtReturnData with a list of WdtInfo trade entries; getTrades returns the list exactly
 * as stored, or null until setTrades is called.
 */
package com.bravero.webser.mall.opt.erp.wangdiantong;

import java.util.List;

public class LogisticsReturnData extends WdtReturnData {
    private List<WdtInfo> trades;

    public List<WdtInfo> getTrades() {
        return trades;
    }

    public void setTrades(List<WdtInfo> trades) {
        this.trades = trades;
    }
}
