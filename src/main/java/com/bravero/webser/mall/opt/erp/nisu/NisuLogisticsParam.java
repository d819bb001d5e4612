/*
 * Wraps a list of order number strings in the capitalised field OrderNosReqs, stored by reference.
 */
package com.bravero.webser.mall.opt.erp.nisu;

import java.util.List;

public class NisuLogisticsParam {
    private List<String> OrderNosReqs;

    public List<String> getOrderNosReqs() {
        return OrderNosReqs;
    }

    public void setOrderNosReqs(List<String> orderNosReqs) {
        OrderNosReqs = orderNosReqs;
    }
}
