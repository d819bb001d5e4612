/*
 * Response holder that adds a list of StockData records to the fields it inherits from
 * PublicReturn; the list stays null until setDatas is called.
 */
package com.bravero.webser.mall.opt.erp.papagou;

import java.util.List;

public class StockReturn extends PublicReturn {

    private List<StockData> datas;

    public List<StockData> getDatas() {
        return datas;
    }

    public void setDatas(List<StockData> datas) {
        this.datas = datas;
    }
}
