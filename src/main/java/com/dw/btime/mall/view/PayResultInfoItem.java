/*
 * Carries the data for one pay-result list row: pay type, success flag, whether the recommended
 * goods are empty, the trade pay infos and the raw result.
 */
package com.dw.btime.mall.view;

import com.dw.btime.dto.mall.MallTradePayInfo;
import com.dw.btime.dto.mall.sale.TradePayResult;
import com.dw.btime.view.Common;

import java.util.List;

public class PayResultInfoItem extends Common.Item {
    public int payType;
    public boolean isPaySucceed;
    public boolean isRecommendGoodEmpty;
    public List<MallTradePayInfo> mallTradePayInfos;
    public TradePayResult result;

    /**
     * Leaves every field at its Java default: payType 0, both flags false and the references null.
     */
    public PayResultInfoItem(int itemType) {
        super(itemType);
    }

    public PayResultInfoItem(int itemType, int payType, boolean isPaySucceed, boolean isRecommendGoodEmpty, List<MallTradePayInfo> mallTradePayInfos, TradePayResult result) {
        super(itemType);
        this.payType = payType;
        this.isPaySucceed = isPaySucceed;
        this.isRecommendGoodEmpty = isRecommendGoodEmpty;
        this.mallTradePayInfos = mallTradePayInfos;
        this.result = result;
    }
}
