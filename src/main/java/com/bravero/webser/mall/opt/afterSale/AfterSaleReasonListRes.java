/*
 * Response that adds a list of after-sale reasons to the common response fields inherited from
 * CommonRes; the list is kept as given.
 */
package com.bravero.webser.mall.opt.afterSale;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.mall.api.afterSale.AfterSaleReason;

import java.util.List;

public class AfterSaleReasonListRes extends CommonRes {

    private List<AfterSaleReason> saleReasons;

    public List<AfterSaleReason> getSaleReasons() {
        return saleReasons;
    }

    public void setSaleReasons(List<AfterSaleReason> saleReasons) {
        this.saleReasons = saleReasons;
    }
}
