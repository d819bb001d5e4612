/*
 * Pairs a request type string with a list of stock request strings; both are stored by reference
 * and null until set.
 */
package com.bravero.webser.mall.opt.erp.nisu;

import java.util.List;

public class NisuStockParam {
    private String ReqType;
    private List<String> StockReqs;

    public String getReqType() {
        return ReqType;
    }

    public void setReqType(String reqType) {
        ReqType = reqType;
    }

    public List<String> getStockReqs() {
        return StockReqs;
    }

    public void setStockReqs(List<String> stockReqs) {
        StockReqs = stockReqs;
    }

}
