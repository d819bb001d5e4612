/*
 * Serializable wrapper for a list of AfterSaleRecord; serializing it succeeds only if the concrete
 * List passed to the setter is serializable too.
 */
package com.bravero.webser.mall.opt.afterSale;

import java.io.Serializable;
import java.util.List;

public class AfterSaleRecordListRes implements Serializable {

    private List<AfterSaleRecord> afterSaleRecords;

    public List<AfterSaleRecord> getAfterSaleRecords() {
        return afterSaleRecords;
    }

    public void setAfterSaleRecords(List<AfterSaleRecord> afterSaleRecords) {
        this.afterSaleRecords = afterSaleRecords;
    }
}
