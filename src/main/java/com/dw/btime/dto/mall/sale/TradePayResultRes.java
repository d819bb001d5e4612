/*
 * Response that adds one TradePayResult object to CommonRes. The object is null until populated,
 * because the class assigns nothing itself.
 */
package com.dw.btime.dto.mall.sale;

import com.bravero.webser.commons.api.CommonRes;

public class TradePayResultRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private TradePayResult tradePayResult;

    public TradePayResult getTradePayResult() {
        return tradePayResult;
    }
}
