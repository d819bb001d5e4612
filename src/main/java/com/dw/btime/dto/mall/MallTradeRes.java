/*
 * Response extending CommonRes that pairs a MallTrade with a MallTradePayInfo. Both are
 * getter-only here and null until filled.
 */
package com.dw.btime.dto.mall;

import com.bravero.webser.commons.api.CommonRes;

public class MallTradeRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private MallTradePayInfo payInfo;

    public MallTradePayInfo getPayInfo() {
        return payInfo;
    }

    private MallTrade trade;

    public MallTrade getTrade() {
        return trade;
    }
}
