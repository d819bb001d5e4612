/*
 * Extends WdtReturnData with stock_change_list, a list of WdtStock entries that the getter returns
 * as stored and that stays null until set.
 */
package com.bravero.webser.mall.opt.erp.wangdiantong;

import java.util.List;

public class WdtStockReturnData extends WdtReturnData {
    private List<WdtStock> stock_change_list;

    public List<WdtStock> getStock_change_list() {
        return stock_change_list;
    }

    public void setStock_change_list(List<WdtStock> stock_change_list) {
        this.stock_change_list = stock_change_list;
    }
}
