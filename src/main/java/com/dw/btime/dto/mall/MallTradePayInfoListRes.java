/*
 * Response extending CommonRes that lists MallTradePayInfo payment options. The getter returns the
 * stored list itself, or null.
 */
package com.dw.btime.dto.mall;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class MallTradePayInfoListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<MallTradePayInfo> mallTradePayInfos;

    public List<MallTradePayInfo> getMallTradePayInfos() {
        return mallTradePayInfos;
    }
}
